package util.photovideo;

import android.graphics.Bitmap;
import android.os.Message;

/**
 * Plays a timeline live: every frameStep ms on the main thread it renders the next frame into its
 * bitmap and hands it to the FrameListener (the preview view).
 */
public class ScreenRecorder extends TimelineRenderer implements WeakHandler.MessageListener {

	private static final int MSG_FRAME = 1;

	/**
	 * Receives each rendered frame; the bitmap is reused for the next one.
	 */
	public interface FrameListener {
		void drawFrame(Bitmap bitmap);
	}

	private FrameListener frameListener;
	// Created on the caller's (main) thread, so frames tick there.
	private WeakHandler<ScreenRecorder> handler;
	private boolean paused;

	public ScreenRecorder(Bitmap frameBitmap, int frameRate, int budget) {
		// The budget fills the renderer's third slot, which only an encoder reads.
		super(frameBitmap, frameRate, budget);
		handler = new WeakHandler<>(this);
	}

	public void setListener(FrameListener frameListener) {
		this.frameListener = frameListener;
	}

	public Bitmap getBitmap() {
		return frameBitmap;
	}

	public int getCurrentPosition() {
		return currentTime;
	}

	@Override
	protected void onStart() {
		paused = false;
		if (listener != null) {
			listener.onStart();
		}
		// Starts the tick chain: each frame posts the next.
		handler.sendEmptyMessage(MSG_FRAME);
	}

	@Override
	public void onMessage(Message msg) {
		// A tick left queued after stop or pause draws nothing.
		if (!isRunning() || paused) {
			return;
		}

		renderNextFrame();
		// The timeline stops the recorder when it runs past its last clip; that frame is blank.
		if (!isRunning()) {
			return;
		}
		if (frameListener != null) {
			frameListener.drawFrame(frameBitmap);
		}
		currentTime += frameStep;
		// The delay comes after rendering, so slow frames stretch playback time rather than skip
		// frames.
		handler.sendEmptyMessageDelayed(MSG_FRAME, frameStep);
	}

	/**
	 * Holds the current position; resume continues from it.
	 */
	public void pause() {
		paused = true;
		// Drops the queued tick; currentTime stays where it was.
		handler.removeMessages(MSG_FRAME);
	}

	public void resume() {
		// Ignored unless running and paused, so a double resume does not start a second chain of
		// ticks.
		if (isRunning() && paused) {
			paused = false;
			handler.sendEmptyMessage(MSG_FRAME);
		}
	}

	@Override
	public void stop(boolean success) {
		// Only the first stop reports onFinish.
		if (!isRunning()) {
			return;
		}
		super.stop(success);
		handler.removeMessages(MSG_FRAME);
		if (listener != null) {
			listener.onFinish(success);
		}
	}

	@Override
	protected void onProgress(int currentMillis, int totalMillis) {
		if (listener != null) {
			listener.onProgress(currentMillis, totalMillis);
		}
	}
}
