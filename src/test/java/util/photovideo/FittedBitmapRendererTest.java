/*
 * Checks how SourcedBitmapRenderer places a bitmap in its bounds. A smaller bitmap is scaled up to
 * fit and centred, while a larger one is centred at its own size. A rotation turns the picture
 * about the centre of the bounds.
 */
package util.photovideo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FittedBitmapRendererTest {

    /**
     * Renders at time 0 into a 400x300 frame whose bounds cover it all, and the source returns the
     * same picture whatever size is asked for.
     */
    static Bitmap render(final Bitmap picture, float rotation) {
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new SourcedBitmapRenderer().setSource(new BitmapSource() {
            @Override
            public Bitmap getBitmap(int width, int height) {
                return picture;
            }
        }).setBounds(new Rect(0, 0, 400, 300)).setRotation(rotation).renderFrame(frame, 0);
        return frame;
    }

    static Bitmap red(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    @Test
    public void smallerBitmapIsScaledToFitAndCentred() {
        // 200x100 in 400x300: scaled by 2 to 400x200, from y 50 to 250.
        Bitmap frame = render(red(200, 100), 0);
        // 0 is a transparent pixel that the render left untouched, above the band that starts at y
        // 50.
        assertEquals(0, frame.getPixel(200, 45));
        assertEquals(Color.RED, frame.getPixel(200, 55));
        // x 5 lies near the left edge, which shows the width is filled out to 400.
        assertEquals(Color.RED, frame.getPixel(5, 245));
        assertEquals(0, frame.getPixel(200, 255));
    }

    @Test
    public void biggerBitmapIsCentredUnscaledAndRotationTurnsItAboutTheBoundsCentre() {
        // 500x100 at natural size: x -50 to 450, y 100 to 200.
        Bitmap frame = render(red(500, 100), 0);
        assertEquals(Color.RED, frame.getPixel(0, 150));
        // y 95 is above the band from 100 to 200, so the untouched pixel is transparent.
        assertEquals(0, frame.getPixel(200, 95));

        // Turned 90 degrees about (200, 150): x 150 to 250, y -100 to 400.
        frame = render(red(500, 100), 90);
        assertEquals(Color.RED, frame.getPixel(200, 5));
        // x 100 and x 260 lie outside the turned band from 150 to 250.
        assertEquals(0, frame.getPixel(100, 150));
        assertEquals(0, frame.getPixel(260, 150));
    }
}
