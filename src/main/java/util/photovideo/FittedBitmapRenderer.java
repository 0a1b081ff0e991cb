/*
 * Draws a bitmap supplied by the subclass for each frame into a rectangle of the frame. The
 * drawing is rotated about the rectangle's center and uses a filtered, anti-aliased paint.
 * setBounds must be called before drawing, since draw reads bounds directly.
 */
package util.photovideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

abstract public class FittedBitmapRenderer extends CanvasBitmapRenderer {
	Paint paint;
	Rect bounds;
	float rotation;
	RectF fitRect;

	public FittedBitmapRenderer() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		fitRect = new RectF();
	}

	public FittedBitmapRenderer setBounds(Rect bounds) {
		this.bounds = bounds;
		return this;
	}

	public FittedBitmapRenderer setRotation(float rotation) {
		this.rotation = rotation;
		return this;
	}

	@Override
	protected void draw(Canvas canvas, int time, int width, int height) {
		Bitmap bitmap = loadBitmap(time, width, height);

		// fit bitmap to bounds
		int state = canvas.save();
		// Moves into bounds-local coordinates; restoreToCount undoes this translation and the
		// rotation.
		canvas.translate(bounds.left, bounds.top);
		int w = bounds.width(), h = bounds.height();
		canvas.rotate(rotation, w / 2, h / 2);

		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		// Only a bitmap smaller than the bounds in both directions (by more than one pixel) is
		// scaled up; otherwise it is drawn at its own size, centered, with negative offsets when
		// it is larger.
		if (bw < w - 1 && bh < h - 1) {
			float sx = w / (float) bw, sy = h / (float) bh;
			float left, right, top, bottom;
			// The smaller scale keeps the whole bitmap visible. Example: bounds 400x300 and bitmap
			// 200x100 give sx 2 and sy 3; sx wins, so the bitmap becomes 400x200 with top
			// (300-200)/2 = 50.
			if (sx < sy) {
				left = 0;
				right = w;
				top = (h - bh * sx) / 2;
				bottom = top + bh * sx;
			} else {
				top = 0;
				bottom = h;
				left = (w - bw * sy) / 2;
				right = left + bw * sy;
			}

			fitRect.set(left, top, right, bottom);
			canvas.drawBitmap(bitmap, null, fitRect, paint);
		} else {
			canvas.drawBitmap(bitmap, (w - bw) / 2.f, (h - bh) / 2.f, paint);
		}
		canvas.restoreToCount(state);
	}

	/**
	 * Receives the frame time and the target bitmap's size.
	 */
	protected abstract Bitmap loadBitmap(int time, int width, int height);
}
