/*
 * Steps a FrameTimeline over one reused frame bitmap. start rewinds the timeline, reads its
 * duration and calls onStart. Each renderNextFrame clears the bitmap to black, reports throttled
 * progress and lets the timeline draw at currentTime. The subclass advances currentTime.
 * setTimeline must be called before start.
 */
package util.photovideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

abstract public class TimelineRenderer {

	protected PlaybackListener listener;
	protected FrameTimeline timeline;
	private boolean running;

	protected int currentTime;
	protected int frameStep;
	protected int duration;

	private int clearColor = Color.BLACK;
	protected Bitmap frameBitmap;
	/**
	 * Time of the last progress report.
	 */
	private int lastUpdate;
	protected int frameRate, budget;
	protected int bitmapWidth, bitmapHeight;

	protected TimelineRenderer(Bitmap frameBitmap, int frameRate, int budget) {
		this.frameBitmap = frameBitmap;
		this.frameRate = frameRate;
		this.budget = budget;
		// Integer milliseconds per frame: 30 fps gives 33, and a frameRate of zero throws here.
		this.frameStep = 1000 / frameRate;
		bitmapWidth = frameBitmap.getWidth();
		bitmapHeight = frameBitmap.getHeight();
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public void setTimeline(FrameTimeline timeline) {
		this.timeline = timeline;
	}

	public Bitmap getFrameBitmap() {
		return frameBitmap;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	protected void renderNextFrame() {
		clearFrame();
		advanceTo(currentTime);
	}

	protected void clearFrame() {
		Canvas canvas = new Canvas(frameBitmap);
		canvas.drawColor(clearColor);
		canvas.setBitmap(null);
	}

	protected void advanceTo(int time) {
		// Reports progress only when more than 0.9% of the duration has passed. Example: duration
		// 10000 and step 40 report every third frame, at 120/10000 = 0.012.
		float progress = (float) (time - lastUpdate) / duration;
		if (progress > 0.009F) {
			lastUpdate = time;
			onProgress(time, duration);
		}

		if (timeline != null) {
			timeline.update(time, frameRate);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		// A second start is rejected until stop clears running.
		if (running) {
			throw new IllegalStateException();
		}

		running = true;
		currentTime = 0;
		lastUpdate = 0;

		timeline.reset();
		duration = timeline.getDuration();

		onStart();
	}

	public void stop(boolean success) {
		if (running) {
			running = false;
		}
	}

	abstract protected void onStart();

	abstract protected void onProgress(int currentMillis, int totalMillis);
}
