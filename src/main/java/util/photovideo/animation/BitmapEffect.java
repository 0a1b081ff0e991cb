/*
 * Effect that draws a bitmap taken from a BitmapSource, fetched at the effect's current width and
 * height on first use and cached until reset.
 */
package util.photovideo.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import util.photovideo.BitmapSource;

public abstract class BitmapEffect extends CanvasEffect {

	private BitmapSource source;
	private Bitmap bitmap;
	
	public BitmapEffect(BitmapSource source) {
		this.source = source;
	}

	public Bitmap getSourceBitmap() {
		if (bitmap == null) {
			bitmap = source.getBitmap(getWidth(), getHeight());
		}
		return bitmap;
	}

	protected void drawBitmap(Canvas canvas, Paint paint) {
		canvas.drawBitmap(getSourceBitmap(), 0, 0, paint);
	}
	
	/**
	 * Dropping the cache makes the next draw ask the source again, at whatever size the effect has
	 * then.
	 */
	@Override
	public void reset() {
		bitmap = null;
	}
	
}
