package util.photovideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The export's timeline: the clips, with sinks (stickers, overlays) drawn over each frame whose
 * time lies inside their window, both ends included.
 */
public class FrameBuilder extends SceneTimeline {

	private List<TimedSink> sinks = new ArrayList<>();

	public void setEncoder(TimelineRenderer encoder) {
		setRenderer(encoder);
	}

	/**
	 * Window in ms; sinks stay for the whole timeline once added.
	 */
	public void addRenderer(BitmapFrameSink sink, int startMs, int endMs) {
		sinks.add(new TimedSink(sink, startMs, endMs));
	}

	public void addClips(List<ClipItem> clips) {
		addSegments(clips);
	}

	public void addClip(ClipItem clip) {
		addSegment(clip);
	}

	@Override
	protected void onAdvance(int currentMillis) {
		// Sinks draw after the clip, in the order added, so later ones lie on top.
		for (TimedSink s : sinks) {
			// Both ends included: a sink for 0-1000 draws at 0 and at 1000 ms.
			if (currentMillis >= s.startMs && currentMillis <= s.endMs) {
				s.sink.renderFrame(getFrameBitmap(), currentMillis);
			}
		}
	}

	/**
	 * Pairs a sink with its window in ms.
	 */
	static class TimedSink {
		BitmapFrameSink sink;
		int startMs, endMs;

		TimedSink(BitmapFrameSink sink, int startMs, int endMs) {
			this.sink = sink;
			this.startMs = startMs;
			this.endMs = endMs;
		}
	}
}
