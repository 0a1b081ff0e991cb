/*
 * Fits a bitmap from a BitmapSource, requested at the bounds size rather than the frame size.
 */
package util.photovideo;

import android.graphics.Bitmap;

public class SourcedBitmapRenderer extends FittedBitmapRenderer {

	BitmapSource source;

	@Override
	protected Bitmap loadBitmap(int time, int width, int height) {
		return source.getBitmap(bounds.width(), bounds.height());
	}

	public SourcedBitmapRenderer setSource(BitmapSource source) {
		this.source = source;
		return this;
	}
}
