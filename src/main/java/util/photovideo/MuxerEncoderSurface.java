/*
 * Adapts MediaMuxerWrapper to EncoderSurface. Frames are drawn on its input Surface through a
 * locked canvas, writeFrame passes the presentation time to the wrapper, and finish drains the
 * wrapper before release.
 */
package util.photovideo;

import android.graphics.Canvas;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class MuxerEncoderSurface implements EncoderSurface {
	private MediaMuxerWrapper muxer;
	private Surface surface;

	public MuxerEncoderSurface(String path, int width, int height, int bitrate, int frameRate) throws IOException {
		muxer = new MediaMuxerWrapper(width, height, bitrate, new File(path), frameRate);
		surface = muxer.getInputSurface();
	}

	@Override
	public Canvas lockCanvas() {
		// A null dirty rectangle locks the whole surface.
		return surface.lockCanvas(null);
	}

	@Override
	public void unlockCanvas(Canvas canvas) {
		surface.unlockCanvasAndPost(canvas);
	}

	@Override
	public void writeFrame(long presentationTimeUs, int durationUs) {
		muxer.offerTimestamp(presentationTimeUs);
	}

	@Override
	public void release() {
		muxer.release();
	}

	@Override
	public void finish() {
		// The true argument is passed on every finish.
		muxer.drainEncoder(true);
	}
}
