/*
 * Renders a timeline frame by frame on its own thread and encodes the frames into a temporary MP4
 * next to outputPath, then on success renames it to outputPath. On API 18 and up it first encodes
 * through MuxerEncoderSurface; if that throws, it rewinds and encodes again through
 * FfmpegEncoderSurface. Rendering ends when stop is called, with success by the timeline or
 * without it as a cancel. Listener calls are posted to the main looper.
 */
package util.photovideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import util.ffmpeg.MediaApi;

public class Mp4VideoEncoder extends TimelineRenderer {

	/**
	 * Volatile because the render thread polls it while stop sets it from other threads.
	 */
	private volatile boolean cancelled;

	private String outputPath, tempPath;
	/**
	 * Recorded by the stop that first sets cancelled.
	 */
	private boolean success;

	private Paint paint;
	private Handler mainHandler;

	public Mp4VideoEncoder(String outputPath, Bitmap frameBitmap, int frameRate, int budget) {
		super(frameBitmap, frameRate, budget);
		this.outputPath = outputPath;
		this.tempPath = outputPath + ".tmp.mp4";
		this.paint = new Paint();

		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onStart() {
		// Cleared so a stop from an earlier run does not end this one at once.
		cancelled = false;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				postStartCallback();
				Exception error = null;
				boolean useMuxer = isMuxerSupported();
				try {
					// If the muxer path fails, it is retried once through ffmpeg from the first
					// frame; error stays set only if the retry also fails.
					encodeFrames(useMuxer);
				} catch (Exception e) {
					if (useMuxer) {
						error = e;
						try {
							error.printStackTrace();
							// A stop by the timeline's end is undone, so the retry renders it all again;
							// a cancel stays.
							synchronized (Mp4VideoEncoder.this) {
								cancelled = cancelled && !success;
							}
							// Rewinds so the fallback output starts from the first frame.
							currentTime = 0;
							timeline.reset();
							encodeFrames(false);
							error = null;
						} catch (Exception e1) {
							error = e1;
						}
					} else {
						error = e;
					}
				}

				if (error != null) {
					synchronized (Mp4VideoEncoder.this) {
						// A cancel ends quietly with no finish callback; any other failure stops
						// the renderer and reports failure once.
						if (cancelled && !success) {
							return;
						} else {
							// Bypasses this class's stop so success is left as it is.
							Mp4VideoEncoder.super.stop(false);
							cancelled = true;

							error.printStackTrace();
							notifyFinished(false);

							return;
						}
					}
				}

				finalizeOutput();
			}
		});
		thread.setPriority(Thread.NORM_PRIORITY + 4);
		thread.start();
	}

	private void encodeFrames(boolean useMuxer) {
		try {
			createEncoder(useMuxer);

			// The timeline may call stop while rendering a frame; the second check keeps that
			// frame from being encoded.
			while (!cancelled) {
				renderNextFrame();
				if (cancelled) {
					break;
				}

				// Example at 25 fps: frameStep is 40, so frames are stamped 0, 40, 80.
				encodeFrame(currentTime, frameStep);
				currentTime += frameStep;
			}

			releaseEncoder();
		} catch (Exception e) {
			// Releases the encoder before rethrowing so a retry can open a new one.
			try {
				if (encoder != null) {
					encoder.release();
					encoder = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			throw e;
		}
	}

	@Override
	public synchronized void stop(boolean success) {
		super.stop(success);

		if (!cancelled) {
			cancelled = true;
			this.success = success;
		}
	}

	private void postStartCallback() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				fireStart();
			}
		});
	}

	private synchronized void fireStart() {
		if (!cancelled && listener != null) {
			listener.onStart();
		}
	}

	private void notifyFinished(final boolean success) {
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFinish(success);
				}
			});
		}
	}

	/**
	 * With success false the run was cancelled, and no finish callback is sent.
	 */
	private void finalizeOutput() {
		if (success) {
			if (shouldTranscode()) {
				notifyFinished(new MediaApi().videoAdjusting(tempPath, outputPath, frameStep, 1000) == 0);
			} else {
				notifyFinished(new File(tempPath).renameTo(new File(outputPath)));
			}
		}
	}

	/**
	 * Checked on the main thread, so progress posted before a stop is dropped.
	 */
	private synchronized void notifyProgress(int currentMillis, int totalMillis) {
		if (!cancelled && listener != null) {
			listener.onProgress(currentMillis, totalMillis);
		}
	}

	@Override
	protected void onProgress(final int currentMillis, final int totalMillis) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyProgress(currentMillis, totalMillis);
			}
		});
	}

	private boolean shouldTranscode() {
		// always return false
		return false;
	}

	private boolean isMuxerSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	EncoderSurface encoder;

	private void createEncoder(boolean useMuxer) {
		try {
			if (useMuxer) {
				// Integer division runs first: frameRate 30 and budget 2000000 give 140/30 = 4, so
				// bitrate is 8000000.
				int bitrate = 140 / frameRate * budget;
				encoder = new MuxerEncoderSurface(tempPath, bitmapWidth, bitmapHeight, bitrate, 140);
			} else {
				encoder = new FfmpegEncoderSurface(tempPath, bitmapWidth, bitmapHeight, (int) (budget / 1.2), frameRate);
			}
		} catch (Exception e) {
			// Wraps checked constructor failures so they reach the retry as unchecked.
			throw new RuntimeException(e);
		}
	}

	private void encodeFrame(int currentMillis, int duration) {
		// A null canvas skips drawing, but the frame is still written.
		Canvas canvas = encoder.lockCanvas();
		try {
			if (canvas != null) {
				canvas.drawBitmap(frameBitmap, 0, 0, paint);
			}
		} finally {
			if (canvas != null) {
				encoder.unlockCanvas(canvas);
			}
		}

		// Milliseconds become microseconds, so 40 becomes 40000.
		encoder.writeFrame(currentMillis * 1000, duration * 1000);
	}

	private void releaseEncoder() {
		// If finish or release throws, the field stays set and the catch in encodeFrames releases
		// it.
		encoder.finish();
		encoder.release();
		encoder = null;
	}
}
