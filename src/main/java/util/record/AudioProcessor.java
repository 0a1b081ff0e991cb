package util.record;

import org.jcodec.codecs.mpa.Mp3Decoder;
import org.jcodec.common.AudioDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.Demuxer;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.JCodecUtil;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import util.ffmpeg.MediaApi;

/**
 * The merge step that readies the music: decodes the audio of the result's media item (MP3, or
 * AAC in MP4/M4A) to raw 16-bit samples, cut to the video's length, into a temp file that
 * VideoEncoder puts into the video.
 */
public class AudioProcessor extends MediaSource {

	@Override
	public void applyText(RecordResult result, String tag) {
		super.applyText(result, tag);
		try {
			decodeAudio(result);
		} catch (IOException e) {
			// Wrapped unchecked since applyText declares no IOException; the merge step fails with
			// it.
			throw new RuntimeException(e);
		}
	}

	private void decodeAudio(RecordResult result) throws IOException {
		String path = result.getMedia().getPath();
		Demuxer demuxer = MediaApi.openAudio(new File(path));
		if (demuxer == null) {
			throw new IOException("No MP3 or MP4 audio at " + path);
		}
		// Goes to the temp folder; its path is handed to the result for VideoEncoder.
		File pcm = File.createTempFile("audio", ".pcm", FileStorage.getTempDirectory(null));
		FileChannel out = new FileOutputStream(pcm).getChannel();
		AudioFormat format = null;
		long bytesLeft = 0;
		try {
			if (demuxer.getAudioTracks().isEmpty()) {
				throw new IOException("No audio track in " + path);
			}
			DemuxerTrack track = demuxer.getAudioTracks().get(0);
			Codec codec = track.getMeta().getCodec();
			AudioDecoder decoder = codec == Codec.MP3 ? new Mp3Decoder()
					: JCodecUtil.createAudioDecoder(codec, track.getMeta().getCodecPrivate());
			if (decoder == null) {
				throw new IOException("Can't decode the " + codec + " audio of " + path);
			}
			// Decoded frame by frame until the video's length is filled or the music ends (a
			// shorter music leaves the rest of the video silent).
			ByteBuffer samples = ByteBuffer.allocate(1 << 16);
			Packet packet;
			// format is null until the first frame is decoded; from then bytesLeft counts down to
			// zero.
			while ((format == null || bytesLeft > 0) && (packet = track.nextFrame()) != null) {
				// The sample buffer is reused for every frame.
				samples.clear();
				ByteBuffer frame = packet.getData();
				// An own position at the frame's start, since decoding moves the frame's; the
				// header is read from it.
				ByteBuffer header = frame.duplicate();
				AudioBuffer decoded = decoder.decodeFrame(frame, samples);
				if (format == null) {
					// The MP3 decoder gives no format with its samples: its frame header does.
					format = decoded.getFormat() != null ? decoded.getFormat()
							: decoder.getCodecMeta(header).getFormat();
					// A 10,000 ms video at 44100 Hz needs 441,000 frames; with 16-bit stereo, 4
					// bytes each, that is 1,764,000 bytes.
					long frames = result.getVideoDuration() * format.getSampleRate() / 1000;
					bytesLeft = frames * format.getFrameSize();
				}
				ByteBuffer data = decoded.getData();
				if (data.remaining() > bytesLeft) {
					// The last chunk is cut so the file holds exactly the video's length.
					data.limit(data.position() + (int) bytesLeft);
				}
				bytesLeft -= data.remaining();
				out.write(data);
			}
		} finally {
			out.close();
			demuxer.close();
		}
		// Set only once a frame has decoded; a track with no frames leaves it null.
		if (format == null) {
			throw new IOException("No audio frames in " + path);
		}
		result.setAudio(pcm.getAbsolutePath(), format);
	}
}
