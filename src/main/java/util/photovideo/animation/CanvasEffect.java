/*
 * Effect that draws each frame into the item's output bitmap through one reused Canvas, with
 * subclasses supplying draw.
 */
package util.photovideo.animation;

import android.graphics.Canvas;

import util.photovideo.ClipItem;

public abstract class CanvasEffect extends ClipItem {

	private final Canvas canvas;

	
	public CanvasEffect() {
		this.canvas = new Canvas();
	}
	
	@Override
	protected void update(float progress) {
		// The canvas is bound to the current output bitmap for this frame only and detached again
		// afterwards.
		canvas.setBitmap(getBitmap());
		draw(canvas, progress);
		canvas.setBitmap(null);
	}

	protected abstract void draw(Canvas canvas, float progress);

}
