package util.record;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import util.AppApplication;

/**
 * The merge step that writes the final MP4 where videos are kept: the video's H.264 track with the
 * music AudioProcessor readied as its sound track, or, with no music, the video as it is.
 */
public class VideoEncoder extends MediaSource {

	@Override
	public void applyText(RecordResult result, String tag) {
		super.applyText(result, tag);
		// With no music, the inherited copy writes the video unchanged to the videos folder.
		if (result.getAudioPath() == null) {
			applyText(null, result, tag);
			return;
		}
		try {
			writeVideo(result);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void writeVideo(RecordResult result) throws IOException {
		String out = FileStorage.createOutputPath(FileStorage.getVideoDir(AppApplication.getInstance()));
		FileChannelWrapper videoIn = NIOUtils.readableChannel(new File(result.getPath()));
		FileChannelWrapper audioIn = NIOUtils.readableChannel(new File(result.getAudioPath()));
		FileChannelWrapper outCh = NIOUtils.writableChannel(new File(out));
		try {
			DemuxerTrack video = MP4Demuxer.createMP4Demuxer(videoIn).getVideoTrack();
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(outCh);
			MuxerTrack videoTrack = muxer.addVideoTrack(Codec.H264, video.getMeta().getVideoCodecMeta());
			Packet packet;
			// Packets are copied as they are, without re-encoding.
			while ((packet = video.nextFrame()) != null) {
				videoTrack.addFrame(packet);
			}
			// Plain PCM is the sound track JCodec muxes without an audio encoder.
			PCMMP4MuxerTrack sound = muxer.addPCMAudioTrack(result.getAudioFormat());
			while (true) {
				// The track holds each buffer until its chunk is written, so none is reused.
				ByteBuffer samples = ByteBuffer.allocate(1 << 16);
				if (audioIn.read(samples) <= 0) {
					break;
				}
				samples.flip();
				sound.addSamples(samples);
			}
			// finish writes the MP4's header with the tracks' tables; without it the output cannot
			// be read.
			muxer.finish();
		} finally {
			videoIn.close();
			audioIn.close();
			outCh.close();
		}
		// Reached only after the mux succeeded. The result then carries no audio and points at the
		// new file.
		new File(result.getAudioPath()).delete();
		result.setAudio(null, null);
		result.setPath(out);
	}
}
