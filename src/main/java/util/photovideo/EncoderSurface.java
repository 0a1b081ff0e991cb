/*
 * Encoder input: each frame is drawn on a locked canvas, then unlocked and written with its
 * timing.
 */
package util.photovideo;

import android.graphics.Canvas;

public interface EncoderSurface {
	Canvas lockCanvas();

	void unlockCanvas(Canvas canvas);

	void writeFrame(long presentationTimeUs, int durationUs);

	void release();

	void finish();
}
