package util.photovideo.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import util.photovideo.BitmapSource;

/**
 * Draws the source bitmap unchanged with a plain Paint, ignoring the progress, so it works
 * as a static hold frame.
 */
public class PaintedBitmapEffect extends BitmapEffect {
    private Paint paint = new Paint();

    public PaintedBitmapEffect(BitmapSource bitmapSource) {
        super(bitmapSource);
    }

    @Override
    protected void draw(Canvas canvas, float progress) {
        drawBitmap(canvas, paint);
    }
}
