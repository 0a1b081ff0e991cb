/*
 * Wraps another BitmapSource with an LRU lookup keyed by prefix and size, so each size is produced
 * only once while it stays cached.
 */
package util.photovideo;

import android.graphics.Bitmap;

import util.utils.LruBitmapCache;

public class CachedBitmapSource implements BitmapSource {
	private String keyPrefix;

	BitmapSource source;
	LruBitmapCache cache;

	public CachedBitmapSource(LruBitmapCache cache, String keyPrefix, BitmapSource source) {
		this.cache = cache;
		this.keyPrefix = keyPrefix;
		this.source = source;
	}

	@Override
	public Bitmap getBitmap(int width, int height) {
		String key = cacheKey(width, height);
		Bitmap b = cache.get(key);
		// On a miss the wrapped source's result is stored; for example, prefix img at 640x480
		// gives key img_640_480.
		if (b == null) {
			b = source.getBitmap(width, height);
			cache.put(key, b);
		}
		return b;
	}

	private String cacheKey(int width, int height) {
		return keyPrefix + "_" + width + "_" + height;
	}

}
