/*
 * Draws its source bitmap through an ordered list of canvas steps: an alpha fade that sets the
 * paint opacity, and one translation given either in pixels or in fractions of the width. Each add
 * method replaces the step of its own kind, and the two translation kinds replace each other, so
 * the list holds at most one fade and one translation. On each frame, draw applies the steps in
 * the order they were added, paints the bitmap at the origin and then restores the canvas.
 */
package util.photovideo.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import util.photovideo.BitmapSource;

public class MotionEffect extends BitmapEffect {

    /**
     * Insertion order is draw order, and replacing a step moves it to the end of the list.
     */
    private List<CanvasStep> steps;
    private AlphaFade alphaFade;
    private PixelTranslate pixelTranslate;
    private FloatTranslate floatTranslate;
    private Paint paint = new Paint();

    public interface CanvasStep {
        public abstract void draw(Canvas canvas, float progress);
    }

    public class AlphaFade implements CanvasStep {

        private float startAlpha;
        private float endAlpha;

        public AlphaFade setStart(float start) {
            startAlpha = start;
            return this;
        }

        public AlphaFade setEnd(float end) {
            endAlpha = end;
            return this;
        }

        @Override
        public void draw(Canvas canvas, float progress) {
            // Linear interpolation scaled to 0–255: a fade from 1 to 0 at progress 0.5 gives 127.
            int alpha = (int) ((startAlpha + (endAlpha - startAlpha) * progress) * 255f);
            paint.setAlpha(alpha);
        }
    }

    public class PixelTranslate implements CanvasStep {

        private int startX;
        private int startY;
        private int endX;
        private int endY;


        public PixelTranslate setStart(int x, int y) {
            startX = x;
            startY = y;
            return this;
        }

        public PixelTranslate setEnd(int x, int y) {
            endX = x;
            endY = y;
            return this;
        }

        @Override
        public void draw(Canvas canvas, float progress) {
            // With start (60, 0), end (0, 0) and progress 0.5, the canvas shifts 30 pixels right.
            canvas.translate(startX + (endX - startX) * progress, startY
                    + (endY - startY) * progress);
        }
    }

    public class FloatTranslate implements CanvasStep {

        private float startX;
        private float startY;
        private float endX;
        private float endY;

        public FloatTranslate setStart(float x, float y) {
            startX = x;
            startY = y;
            return this;
        }

        public FloatTranslate setEnd(float x, float y) {
            endX = x;
            endY = y;
            return this;
        }

        @Override
        public void draw(Canvas canvas, float progress) {
            // Offsets are fractions of the effect's width: x going from 1 to 0 at width 720 starts
            // the bitmap 720 pixels to the right.
            int width = getWidth();
            canvas.translate((startX + (endX - startX) * progress) * width,
                    (startY + (endY - startY) * progress) * width);
        }
    }

    public MotionEffect(BitmapSource source) {
        super(source);
        paint.setAntiAlias(true);
        steps = new ArrayList<CanvasStep>();
    }

    public MotionEffect addAlphaFade(float start, float end) {
        if (alphaFade != null) {
            // List.remove matches the earlier step object itself, since the steps don't override
            // equals.
            steps.remove(alphaFade);
        }
        alphaFade = new AlphaFade();
        alphaFade.setStart(start).setEnd(end);
        steps.add(alphaFade);
        return this;
    }

    public MotionEffect addPixelTranslate(int startX, int startY, int endX,
                                          int endY) {
        // A pixel and a float translation can't both be active, so either earlier translation is
        // dropped.
        if (pixelTranslate != null) {
            steps.remove(pixelTranslate);
        }
        if (floatTranslate != null) {
            steps.remove(floatTranslate);
        }
        pixelTranslate = new PixelTranslate();
        pixelTranslate.setStart(startX, startY).setEnd(endX, endY);
        steps.add(pixelTranslate);
        return this;
    }

    public MotionEffect addFloatTranslate(float startX, float startY,
                                          float endX, float endY) {
        if (pixelTranslate != null) {
            steps.remove(pixelTranslate);
        }
        if (floatTranslate != null) {
            steps.remove(floatTranslate);
        }
        floatTranslate = new FloatTranslate();
        floatTranslate.setStart(startX, startY).setEnd(endX, endY);
        steps.add(floatTranslate);
        return this;
    }

    @Override
    protected void draw(Canvas canvas, float progress) {
        // Saving first lets restoreToCount undo the translation, so it doesn't carry into later
        // frames on the reused canvas. The paint alpha set by a fade is not restored; it stays
        // until the fade sets it again on the next frame.
        int saveCount = canvas.save();
        for (CanvasStep step : steps) {
            step.draw(canvas, progress);
        }
        drawBitmap(canvas, paint);
        canvas.restoreToCount(saveCount);
    }

}
