package util.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key, bounded by their total byte count; the least recently used go first.
 */
public class LruBitmapCache {

    private LruCache<String, Bitmap> cache;

    /**
     * maxBytes bounds the sum of getByteCount. For example, 8 MiB holds two 1024×1024 ARGB_8888
     * bitmaps of 4 MiB each.
     */
    public LruBitmapCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in bytes to match maxBytes; the default would count entries.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    /**
     * A null bitmap (a failed decode) is not stored, so the next get tries again.
     */
    public void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
