/*
 * Plays ClipItem segments one after another on the renderer's shared frame bitmap. Each update
 * either starts the current segment, recording that frame time, or advances it by the time elapsed
 * since then. When advance returns true, the next update starts the following segment. After the
 * last segment the renderer is stopped with success. setRenderer must come before adding segments.
 */
package util.photovideo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SceneTimeline implements FrameTimeline {

	private TimelineRenderer renderer;

	private boolean needsStart = true;
	protected ArrayList<ClipItem> segments = new ArrayList<>();
	protected int segmentIndex;
	private int segmentStartTime;
	private ClipItem current;

	public void setRenderer(TimelineRenderer renderer) {
		this.renderer = renderer;
	}

	public void addSegment(ClipItem clipItem) {
		clipItem.setBitmap(renderer.getFrameBitmap());
		segments.add(clipItem);
	}

	public void addSegments(List<ClipItem> clipItems) {
		for (ClipItem item : clipItems) {
			if (item != null) {
				addSegment(item);
			}
		}
	}

	@Override
	public void reset() {
		// The segment list is kept, so a rewound render replays the same clips.
		segmentIndex = 0;
		segmentStartTime = 0;
		needsStart = true;
	}

	public Bitmap getFrameBitmap() {
		return renderer.getFrameBitmap();
	}

	@Override
	public void update(int currentMillis, int frameRate) {
		// Past the last segment; each further update calls stop again.
		if (segmentIndex >= segments.size()) {
			stopRenderer();
		} else {
			current = segments.get(segmentIndex);
			if (needsStart) {
				needsStart = false;
				segmentStartTime = currentMillis;
				// The start frame's advance result is ignored, so each segment spans at least two
				// updates.
				current.advance(0, frameRate);
				onSegmentStart(current);
			} else if (current.advance(currentMillis - segmentStartTime, frameRate)) {
				segmentIndex++;
				needsStart = true;
			}

			// Runs on every update that has a segment, including its start.
			onAdvance(currentMillis);
		}
	}

	protected void onAdvance(int currentMillis) {

	}

	protected void onSegmentStart(ClipItem segment) {
	}

	@Override
	public int getDuration() {
		// An empty list gives 0.
		int dur = 0;
		for (ClipItem item : segments) {
			dur += item.getDuration();
		}

		return dur;
	}

	private void stopRenderer() {
		renderer.stop(true);
	}

}
