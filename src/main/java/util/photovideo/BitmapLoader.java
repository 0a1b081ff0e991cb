/*
 * Produces a bitmap for a path at a requested target size.
 */
package util.photovideo;

import android.graphics.Bitmap;

public interface BitmapLoader {
	Bitmap load(String path, int targetWidth, int targetHeight);
}
