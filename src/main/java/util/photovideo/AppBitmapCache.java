/*
 * Exposes the cache's load result for a path as a BitmapSource, bound to the application instance.
 */
package util.photovideo;

import util.AppApplication;

public class AppBitmapCache extends BitmapCache {

	public AppBitmapCache(int size) {
		super(AppApplication.getInstance(), size);
	}

	public BitmapSource getSource(String path) {
		return load(path);
	}

}
