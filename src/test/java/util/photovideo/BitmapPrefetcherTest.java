package util.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPrefetcherTest {

    /**
     * Synchronized because decodes run on the executor's thread while the test reads from its own.
     */
    final List<String> decoded = Collections.synchronizedList(new ArrayList<String>());

    class CountingPrefetcher extends BitmapPrefetcher {
        CountingPrefetcher(List<String> paths) {
            super(paths, 2, 2);
        }

        @Override
        protected Bitmap decodeBitmap(String path, int width, int height) {
            decoded.add(path);
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /** Waits for the queued prefetches: the shared executor runs one task at a time, in order. */
    static void drain() throws Exception {
        // field.get(null) reads it as a static, shared by every prefetcher, including the one in
        // CachedBitmapSourceTest.
        Field field = BitmapPrefetcher.class.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(null)).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    int decodes(String path) {
        return Collections.frequency(decoded, path);
    }

    @Test
    public void keepsFourAroundTheLoadedPathAndDropsDistantOnesBackAtTheFirst() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 8; i++)
            paths.add("p" + i);
        BitmapPrefetcher prefetcher = new CountingPrefetcher(paths);
        drain();
        // Construction alone queues the first four paths, p0 to p3, decoded in list order.
        assertEquals(paths.subList(0, 4), decoded);

        // Loading p5 decodes it and p6, p7 ahead; the farthest, p0 to p2, are trimmed.
        Bitmap p5 = prefetcher.load("p5", 2, 2);
        drain();
        assertEquals(1, decodes("p5"));
        assertEquals(1, decodes("p7"));
        // The second load is served from what the first kept, with no new decode.
        assertSame(p5, prefetcher.load("p5", 2, 2));
        drain();

        // Back at p0, p5 to p7 (four or more away) are dropped and p0 to p2 decoded again; p3 stays.
        prefetcher.load("p0", 2, 2);
        drain();
        assertEquals(2, decodes("p0"));
        assertEquals(2, decodes("p1"));
        assertEquals(2, decodes("p2"));
        assertEquals(1, decodes("p3"));
        // p5 was dropped, so it is decoded again. No drain is needed here, because a missing
        // bitmap is decoded within load itself.
        prefetcher.load("p5", 2, 2);
        assertEquals(2, decodes("p5"));
    }
}
