/*
 * Checks how CachedBitmapSource caches bitmaps in a shared LruBitmapCache under a key made of its
 * prefix and the requested size. It also checks that BitmapCache, with a prefetcher set, serves
 * the prefetcher's bitmap and stores it under the path's key.
 */
package util.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.utils.LruBitmapCache;

@RunWith(RobolectricTestRunner.class)
public class CachedBitmapSourceTest {

    /**
     * Each real decode adds one entry, so a cache hit leaves this list unchanged.
     */
    final List<String> loads = new ArrayList<>();

    /**
     * The source returns a new bitmap of the requested size on each call and records its name and
     * size.
     */
    BitmapSource counting(final String name) {
        return new BitmapSource() {
            @Override
            public Bitmap getBitmap(int width, int height) {
                loads.add(name + " " + width + "x" + height);
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        };
    }

    @Test
    public void eachPrefixAndSizeIsCachedOnItsOwn() {
        LruBitmapCache cache = new LruBitmapCache(1 << 20);
        CachedBitmapSource a = new CachedBitmapSource(cache, "a", counting("a"));
        CachedBitmapSource b = new CachedBitmapSource(cache, "b", counting("b"));

        Bitmap small = a.getBitmap(4, 2);
        assertSame(small, a.getBitmap(4, 2));
        // The swapped size 2x4 is a different key, so it decodes again and gives a new bitmap.
        assertNotSame(small, a.getBitmap(2, 4));
        b.getBitmap(4, 2);
        // The second 4x2 request from a is missing here because the cache served it.
        assertEquals("[a 4x2, a 2x4, b 4x2]", loads.toString());
        // The key is prefix, width and height joined by underscores, so a at 4x2 is "a_4_2".
        assertSame(small, cache.get("a_4_2"));
    }

    @Test
    public void bitmapCacheLoadsThroughThePrefetcherUnderThePathKey() throws Exception {
        List<String> paths = new ArrayList<>();
        paths.add("/x.png");
        BitmapCache bitmapCache = new BitmapCache(RuntimeEnvironment.getApplication(), 1 << 20);
        bitmapCache.setPrefetcher(new BitmapPrefetcher(paths, 2, 2) {
            @Override
            protected Bitmap decodeBitmap(String path, int width, int height) {
                loads.add(path + " " + width + "x" + height);
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        });
        // Waits for the prefetcher's first decode of /x.png, then clears the log so only later
        // decodes would show.
        BitmapPrefetcherTest.drain();
        loads.clear();

        // Served by the prefetcher's bitmap at its own target size, cached under the path's key.
        Bitmap bitmap = bitmapCache.load("/x.png").getBitmap(3, 3);
        // Width 2 and not 3: the bitmap is the prefetcher's 2x2 one and is not scaled to the
        // request.
        assertEquals(2, bitmap.getWidth());
        // The key still uses the requested 3x3, even though the stored bitmap is 2x2.
        assertSame(bitmap, bitmapCache.getCache().get("/x.png_3_3"));
        assertEquals("[]", loads.toString());
    }
}
