/*
 * Checks that FrameBuilder plays its clips one after another into the encoder's bitmap and draws
 * an added renderer over them only while the time is inside the renderer's window.
 */
package util.photovideo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameBuilderTest {

    /**
     * A clip that fills the whole bitmap with one colour at any progress, so the corner pixel
     * shows which clip drew last.
     */
    static class Fill extends ClipItem {
        final int color;

        Fill(int color, int duration) {
            this.color = color;
            setDuration(duration);
        }

        @Override
        protected void update(float progress) {
            getBitmap().eraseColor(color);
        }
    }

    @Test
    public void stickersDrawOverTheClipsOnlyInsideTheirWindowBothEndsIncluded() {
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FrameBuilder builder = new FrameBuilder();
        // The recorder's 4x4 bitmap is the frame the test reads back after each update.
        builder.setEncoder(new ScreenRecorder(frame, 25, 0));
        final List<Integer> times = new ArrayList<>();
        builder.addRenderer(new BitmapFrameSink() {
            @Override
            public void renderFrame(Bitmap bitmap, int time) {
                times.add(time);
                bitmap.setPixel(0, 0, Color.WHITE);
            }
        }, 40, 120);
        builder.addClips(Arrays.<ClipItem>asList(new Fill(Color.RED, 160)));
        builder.addClip(new Fill(Color.BLUE, 40));
        // The clips' lengths add up: 160 + 40 = 200.
        assertEquals(200, builder.getDuration());

        List<Integer> pixels = new ArrayList<>();
        // Eight updates at 0, 40 and so on up to 280, which passes the 200 total.
        for (int t = 0; t <= 280; t += 40) {
            builder.update(t, 25);
            pixels.add(frame.getPixel(0, 0));
        }
        assertEquals(Arrays.asList(40, 80, 120), times);
        int r = Color.RED, w = Color.WHITE, b = Color.BLUE;
        // At 0 the frame is red, before the window. At 40 to 120 the sticker is white. At 160 the
        // first clip still draws at its own end, and from 200 to 280 the last clip's blue stays.
        assertEquals(Arrays.asList(r, w, w, w, r, b, b, b), pixels);
    }
}
