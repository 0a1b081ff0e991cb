/*
 * Draws a filled circle at the centre whose pixels come from the source bitmap, its radius
 * interpolated between two fractions of half the width.
 */
package util.photovideo.animation;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import util.photovideo.BitmapSource;

public class CircleReveal extends BitmapEffect {

	private float startRatio;
	private float endRatio;
	private Paint paint = new Paint();
	
	public CircleReveal(BitmapSource source) {
		super(source);
		paint.setAntiAlias(true);
	}

	public CircleReveal setRange(float startRatio, float endRatio) {
		this.startRatio = startRatio;
		this.endRatio = endRatio;
		return this;
	}

	@Override
	protected void draw(Canvas canvas, float progress) {
		// The shader maps the source bitmap to canvas coordinates, so the circle shows the source
		// in place rather than a scaled copy.
		paint.setShader(new BitmapShader(getSourceBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		int cx = getWidth() / 2;
		// With range 1 to 0, width 1000 and progress 0.25, the radius is 0.75 × 500 = 375.
		float radius = (startRatio + (endRatio - startRatio) * progress) * cx;
		canvas.drawCircle(cx, getHeight() / 2, radius, paint);
		paint.setShader(null);
	}

}
