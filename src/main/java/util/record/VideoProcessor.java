package util.record;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.io.IOException;

/**
 * The merge step that reads the video: the length of its video track, which the music is cut to.
 */
public class VideoProcessor extends MediaSource {

	@Override
	public void applyText(RecordResult result, String tag) {
		super.applyText(result, tag);
		try {
			readVideo(result);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void readVideo(RecordResult result) throws IOException {
		FileChannelWrapper ch = NIOUtils.readableChannel(new File(result.getPath()));
		try {
			DemuxerTrack video = MP4Demuxer.createMP4Demuxer(ch).getVideoTrack();
			// A file without a video track fails the merge here.
			if (video == null) {
				throw new IOException("No video track in " + result.getPath());
			}
			// Seconds to ms: a 2.4 s track gives 2400.
			result.setVideoDuration((long) (video.getMeta().getTotalDuration() * 1000));
		} finally {
			ch.close();
		}
	}
}
