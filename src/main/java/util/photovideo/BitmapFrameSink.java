/*
 * Receives a bitmap to draw one frame into, for a given time.
 */
package util.photovideo;

import android.graphics.Bitmap;

public interface BitmapFrameSink {

	void renderFrame(Bitmap bitmap, int time);

}
