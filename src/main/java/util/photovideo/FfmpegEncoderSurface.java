package util.photovideo;

import android.graphics.Canvas;

/**
 * The EncoderSurface over FrameToMp4Ex: frames are drawn into its frame bitmap and encoded by the
 * native FFmpeg encoder.
 */
public class FfmpegEncoderSurface implements EncoderSurface {
	private FrameToMp4Ex encoder;
	private Canvas canvas = new Canvas();

	public FfmpegEncoderSurface(String path, int width, int height, int budget, int frameRate) {
		// The frame rate is not passed on: each frame carries its own time.
		encoder = new FrameToMp4Ex(path, width, height, budget);
	}

	@Override
	public Canvas lockCanvas() {
		canvas.setBitmap(encoder.getFrameBitmap());
		return canvas;
	}

	@Override
	public void unlockCanvas(Canvas canvas) {
		// Leaves the canvas holding no frame between writes.
		canvas.setBitmap(null);
	}

	@Override
	public void writeFrame(long presentationTimeUs, int durationUs) {
		// The encoder takes milliseconds: 2,500,000 us becomes 2500; the duration is not passed
		// on.
		encoder.addFrame((int) (presentationTimeUs / 1000));
	}

	@Override
	public void release() {
	}

	@Override
	public void finish() {
		encoder.finish();
	}
}
