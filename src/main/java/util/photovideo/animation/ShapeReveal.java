/*
 * Reveals the source bitmap through one of eight shapes whose extent is interpolated between a
 * start ratio and an end ratio, 1 and 0 by default. Each ShapeType constant carries its own
 * render, which reads the owning effect's size, ratios and paint. draw loads the paint with a
 * shader of the source bitmap, so the shape shows the source at its own position. Left and Top are
 * centred bands, the CenterTo shapes are pairs of edge pieces, and the diagonal shapes are cut
 * squares or triangle pairs.
 */
package util.photovideo.animation;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import util.photovideo.BitmapSource;

public class ShapeReveal extends BitmapEffect {

    private ShapeType shapeType = ShapeType.Left;
    private float startRatio = 1;
    private float endRatio;
    private Paint paint = new Paint();

    public enum ShapeType {
        Left {
            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                // The band's width follows the ratio and the offset centres it: width 1000 at
                // ratio 0.4 draws from 300 to 700.
                float inc = (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * width;
                float offset = (width - inc) / 2f;
                canvas.drawRect(offset, 0, offset + inc, s.getHeight(), s.paint);
            }
        },

        Top {
            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                int height = s.getHeight();
                // Same as Left on the vertical axis: height 600 at ratio 0.5 draws from 150 to
                // 450.
                float inc = (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * height;
                float offset = (height - inc) / 2f;
                canvas.drawRect(0, offset, width, offset + inc, s.paint);
            }
        },

        LeftTop {
            // Each enum constant exists once, so this path is shared by every ShapeReveal using
            // LeftTop and is reset before each use.
            Path path = new Path();

            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                // inc is the uncovered fraction times the width: ratio 1 gives 0 and ratio 0 gives
                // the full width.
                float inc = width
                        - (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * width;
                path.reset();
                // The hexagon is a square of side width with triangles of leg inc cut from its
                // top-left and bottom-right corners. At ratio 1 it is the whole square; at ratio 0
                // it collapses to the line from top right to bottom left.
                path.moveTo(inc, 0);
                path.lineTo(width, 0);
                path.lineTo(width, width - inc);
                path.lineTo(width - inc, width);
                path.lineTo(0, width);
                path.lineTo(0, inc);
                path.close();
                canvas.drawPath(path, s.paint);
            }
        },

        RightTop {
            Path path = new Path();

            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                // Here inc grows with the ratio, so the triangles cut at top right and bottom left
                // have leg width − inc. Ratio 1 gives the full square, and ratio 0 collapses it to
                // the line from top left to bottom right.
                float inc = (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * width;
                path.reset();
                path.moveTo(0, 0);
                path.lineTo(inc, 0);
                path.lineTo(width, width - inc);
                path.lineTo(width, width);
                path.lineTo(width - inc, width);
                path.lineTo(0, inc);
                path.close();
                canvas.drawPath(path, s.paint);
            }
        },

        CenterToLeft {
            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                float inc = (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * width;
                // Draws two edge bars, each inc/2 wide: width 1000 at ratio 0.6 covers 0 to 300
                // and 700 to 1000, so a gap opens from the centre as the ratio falls.
                canvas.drawRect(0, 0, inc / 2, s.getHeight(), s.paint);
                canvas.drawRect(width - inc / 2, 0, width, s.getHeight(),
                        s.paint);
            }
        },

        CenterToTop {
            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int height = s.getHeight();
                float inc = (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * height;
                // Vertical counterpart of CenterToLeft: bars at the top and bottom edges, each
                // half the covered height.
                canvas.drawRect(0, 0, s.getWidth(), inc / 2, s.paint);
                canvas.drawRect(0, height - inc / 2, s.getWidth(), height,
                        s.paint);
            }
        },

        CenterToLeftTop {
            Path pathTopLeft = new Path();
            Path pathBottomRight = new Path();

            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                int height = s.getHeight();
                // At ratio 1 (inc 0) the two triangles split the frame along the diagonal from
                // bottom left to top right and together cover it. As the ratio falls they shrink
                // into the top-left and bottom-right corners, collapsing at ratio 0.
                float inc = width
                        - (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * width;

                // TopLeft Triangle
                pathTopLeft.reset();
                pathTopLeft.moveTo(0, 0); // start at upper left corner
                pathTopLeft.lineTo(0, height - inc); // down the left edge
                pathTopLeft.lineTo(width - inc, 0);
                pathTopLeft.close(); // auto complete triangle

                // BottomRight Triangle
                pathBottomRight.reset();
                pathBottomRight.moveTo(width, height); // start at lower right
                // corner
                pathBottomRight.lineTo(inc, height);
                pathBottomRight.lineTo(width, inc);
                pathBottomRight.close();

                canvas.drawPath(pathTopLeft, s.paint);
                canvas.drawPath(pathBottomRight, s.paint);
            }
        },

        CenterToRightTop {
            Path pathTopRight = new Path();
            Path pathBottomLeft = new Path();

            @Override
            void render(ShapeReveal s, Canvas canvas, float progress) {
                int width = s.getWidth();
                int height = s.getHeight();
                // Mirror of CenterToLeftTop: at ratio 1 the triangles split the frame along the
                // diagonal from top left to bottom right, and they shrink into the top-right and
                // bottom-left corners as the ratio falls.
                float inc = width
                        - (s.startRatio + (s.endRatio - s.startRatio)
                        * progress)
                        * width;

                // TopRight Triangle
                pathTopRight.reset();
                pathTopRight.moveTo(width, 0); // start at upper right corner
                pathTopRight.lineTo(inc, 0);
                pathTopRight.lineTo(width, height - inc);
                pathTopRight.close();

                // BottomLeft Triangle
                pathBottomLeft.reset();
                pathBottomLeft.moveTo(0, height); // start at lower left corner
                pathBottomLeft.lineTo(0, inc);
                pathBottomLeft.lineTo(width - inc, height);
                pathBottomLeft.close();

                canvas.drawPath(pathTopRight, s.paint);
                canvas.drawPath(pathBottomLeft, s.paint);
            }
        },;
        /**
         * Each constant draws with the effect's paint; draw sets the shader before this call and
         * clears it after.
         */
        abstract void render(ShapeReveal s, Canvas canvas, float progress);
    }

    public ShapeReveal(BitmapSource source) {
        super(source);
        paint.setAntiAlias(true);
    }

    public ShapeReveal setRatios(float startRatio, float endRatio) {
        this.startRatio = startRatio;
        this.endRatio = endRatio;
        return this;
    }

    public ShapeReveal setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    @Override
    protected void draw(Canvas canvas, float progress) {
        // Building the shader on each frame picks up the bitmap fetched after a reset, and
        // clearing it afterwards leaves the paint holding no bitmap between frames.
        paint.setShader(new BitmapShader(getSourceBitmap(), Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));
        shapeType.render(this, canvas, progress);
        paint.setShader(null);
    }

}
