/*
 * Reveals the source bitmap through a row or column of equal strips, each filled to a fraction
 * interpolated between a start and end ratio, 0 to 1 by default. The direction chooses which edge
 * of each strip stays fixed. draw sets a shader of the source bitmap on the paint, so the strips
 * show the source in place.
 */
package util.photovideo.animation;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import util.photovideo.BitmapSource;

public class StripReveal extends BitmapEffect {

    /**
     * Set only in the constructor, and every render divides by it.
     */
    private int stripCount;
    private StripDirection direction = StripDirection.ToRight;
    private float startRatio;
    private float endRatio = 1;
    private Paint paint = new Paint();

    public enum StripDirection {
        ToLeft {
            @Override
            void render(StripReveal s, Canvas canvas, float progress) {
                // Rounded up, so the strips cover the remainder: with width 100 and 6 strips each
                // strip is 17 wide and the last ends past the edge; a strip count of 0 throws an
                // arithmetic exception.
                int stripWidth = (s.getWidth() + s.stripCount - 1) / s.stripCount;
                int height = s.getHeight();
                for (int i = 0; i < s.stripCount; i++) {
                    // The right edge of strip i is fixed and the left edge moves, so with ratios 1
                    // to 0 each strip shrinks toward its right edge.
                    int right = stripWidth * (i + 1);
                    float left = right - stripWidth
                            * (s.startRatio + (s.endRatio - s.startRatio)
                            * progress);
                    canvas.drawRect(left, 0, right, height, s.paint);
                }
            }
        },

        ToRight {
            @Override
            void render(StripReveal s, Canvas canvas, float progress) {
                int stripWidth = (s.getWidth() + s.stripCount - 1) / s.stripCount;
                int height = s.getHeight();
                for (int i = 0; i < s.stripCount; i++) {
                    int left = stripWidth * i;
                    // Left edges stay fixed: with strip width 17, strip 2 at ratio 0.5 spans 34 to
                    // 42.5.
                    float right = left + stripWidth
                            * (s.startRatio + (s.endRatio - s.startRatio)
                            * progress);
                    canvas.drawRect(left, 0, right, height, s.paint);
                }
            }
        },

        ToTop {
            @Override
            void render(StripReveal s, Canvas canvas, float progress) {
                // Strip height is rounded up the same way as strip width, so the strips reach the
                // bottom edge or pass it.
                int stripHeight = (s.getHeight() + s.stripCount - 1) / s.stripCount;
                int width = s.getWidth();
                for (int i = 0; i < s.stripCount; i++) {
                    // Bottom edges stay fixed and the tops move, so as the ratio falls each strip
                    // shrinks down toward its bottom edge.
                    int bottom = stripHeight * (i + 1);
                    float top = bottom - stripHeight
                            * (s.startRatio + (s.endRatio - s.startRatio)
                            * progress);
                    canvas.drawRect(0, top, width, bottom, s.paint);
                }
            }
        },

        ToBottom {
            @Override
            void render(StripReveal s, Canvas canvas, float progress) {
                int stripHeight = (s.getHeight() + s.stripCount - 1) / s.stripCount;
                int width = s.getWidth();
                for (int i = 0; i < s.stripCount; i++) {
                    // Tops stay fixed: with height 600 and 6 strips, strip 1 at ratio 0.25 spans
                    // 100 to 125.
                    int top = stripHeight * i;
                    float bottom = top + stripHeight
                            * (s.startRatio + (s.endRatio - s.startRatio)
                            * progress);
                    canvas.drawRect(0, top, width, bottom, s.paint);
                }
            }
        };
        /**
         * Each render reads the owning effect's strip count, ratios and paint directly, so the
         * constants keep no state of their own.
         */
        abstract void render(StripReveal s, Canvas canvas, float progress);
    }

    public StripReveal(BitmapSource source, int stripCount) {
        super(source);
        paint.setAntiAlias(true);
        this.stripCount = stripCount;
    }

    public StripReveal setRatios(float startRatio, float endRatio) {
        this.startRatio = startRatio;
        this.endRatio = endRatio;
        return this;
    }

    public StripReveal setDirection(StripDirection direction) {
        this.direction = direction;
        return this;
    }

    @Override
    protected void draw(Canvas canvas, float progress) {
        // The shader is rebuilt each frame so it uses the bitmap fetched after a reset, and
        // cleared afterwards so the paint holds no bitmap between frames.
        paint.setShader(new BitmapShader(getSourceBitmap(), Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));
        direction.render(this, canvas, progress);
        paint.setShader(null);
    }

}
