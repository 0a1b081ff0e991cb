/*
 * Supplies a bitmap sized for a requested width and height.
 */
package util.photovideo;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap getBitmap(int width, int height);
}
