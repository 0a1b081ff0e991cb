/*
 * Loads one fixed path at each requested size through a replaceable BitmapLoader, by default
 * BitmapLoaders.INSTANCE.
 */
package util.photovideo;

import android.graphics.Bitmap;

public class DelegatingBitmapSource implements BitmapSource {
	public DelegatingBitmapSource(String path) {
		this.path = path;
	}

	private String path;

	private BitmapLoader loader = BitmapLoaders.INSTANCE;

	public void setLoader(BitmapLoader loader) {
		this.loader = loader;
	}

	@Override
	public Bitmap getBitmap(int width, int height) {
		return loadBitmap(path, width, height);
	}

	/**
	 * Protected so subclasses can change how the stored path is loaded.
	 */
	protected Bitmap loadBitmap(String path, int width, int height) {
		return loader.load(path, width, height);
	}
}
