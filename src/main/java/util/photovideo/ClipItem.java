package util.photovideo;

import android.graphics.Bitmap;

/**
 * One timed piece of a slideshow drawn into a shared frame bitmap: an effect, or a group of them.
 */
public abstract class ClipItem {

	private Bitmap bitmap;
	private int duration;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Width and height need a bitmap set first.
	 */
	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Draws the item at position (ms from its start) and returns whether it has finished. Past
	 * its duration it keeps drawing its last frame, so a longer sibling in a parallel group still
	 * has it underneath.
	 */
	public boolean seek(int position, int previousPosition) {
		// At 1500 ms of a 1000 ms item progress stays 1 and seek returns true.
		update(Math.min(1f, position / (float) getDuration()));
		return position >= getDuration();
	}

	/**
	 * Called by SceneTimeline once per rendered frame with the time since the item started; the
	 * previous position is one frame earlier.
	 */
	public boolean advance(int elapsed, int frameRate) {
		// At 30 fps the previous position is elapsed - 33, integer division dropping a third of a
		// millisecond.
		return seek(elapsed, elapsed - 1000 / frameRate);
	}

	protected abstract void update(float progress);

	/**
	 * Does nothing by default.
	 */
	public void reset() {
	}
}
