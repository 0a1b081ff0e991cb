/*
 * Attaches one reused Canvas to each frame bitmap and lets the subclass draw at the bitmap's size.
 * It detaches the bitmap again afterwards.
 */
package util.photovideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

abstract public class CanvasBitmapRenderer implements BitmapFrameSink {
	private Canvas canvas = new Canvas();

	@Override
	public void renderFrame(Bitmap bitmap, int time) {
		canvas.setBitmap(bitmap);
		draw(canvas, time, bitmap.getWidth(), bitmap.getHeight());
		canvas.setBitmap(null);
	}

	abstract protected void draw(Canvas canvas, int time, int width, int height);
}
