package util.photovideo;

import android.content.Context;

import util.utils.LruBitmapCache;

/**
 * Hands out BitmapSources for image files whose decoded bitmaps share one memory cache of size
 * bytes.
 */
public class BitmapCache {

	private LruBitmapCache cache;
	private BitmapPrefetcher prefetcher;

	/**
	 * The context is not used here.
	 */
	public BitmapCache(Context context, int size) {
		cache = new LruBitmapCache(size);
	}

	/**
	 * Only sources made by later load calls use it.
	 */
	public void setPrefetcher(BitmapPrefetcher prefetcher) {
		this.prefetcher = prefetcher;
	}

	public LruBitmapCache getCache() {
		return cache;
	}

	/**
	 * A cache miss decodes through the prefetcher when one is set, else through the shared loader.
	 */
	public BitmapSource load(String path) {
		// Each call makes a new source; all of them share the one cache.
		DelegatingBitmapSource delegating = new DelegatingBitmapSource(path);
		if (prefetcher != null) {
			delegating.setLoader(prefetcher);
		}
		return new CachedBitmapSource(cache, path, delegating);
	}
}
