package util.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the preview's camera frames, drawn again through the same filter, into the
 * FrameBuffer's file: H.264 from an encoder input surface and, when asked, AAC from the
 * microphone, muxed into an MP4.
 * The encoder draws on its own thread, in an EGL context shared with the preview's so it can read
 * the preview's camera texture. That context can only be had on the GL thread, so a recording
 * starts at the first frame after start. The shared lock keeps the preview from updating the
 * texture while the encoder draws it.
 */
public class CameraRecorder {
	private static final String VIDEO_MIME = "video/avc";
	private static final int FRAME_RATE = 30;
	private static final int I_FRAME_INTERVAL = 1;
	private static final String AUDIO_MIME = "audio/mp4a-latm";
	private static final int SAMPLE_RATE = 44100;
	private static final int AUDIO_BIT_RATE = 64000;
	/**
	 * Each codec dequeue waits at most 10 ms, so the loops can check their stop flags between
	 * waits.
	 */
	private static final int TIMEOUT_US = 10000;
	// EGLExt.EGL_RECORDABLE_ANDROID, which is named only from API 26.
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;

	private final Object lock;
	private final Handler mainHandler;
	/**
	 * Volatile: setFilter takes no lock, and the encoder thread reads the filter on each frame.
	 */
	private volatile FilterType filter;
	private GLSurfaceView surfaceView;
	private VideoRecorderCallback callback;
	// Under the lock: a start waiting for its first frame, and the running encoder.
	private FrameBuffer pending;
	private boolean recordAudio;
	private Encoder encoder;

	/**
	 * lock must be the object the renderer holds while it updates the camera texture.
	 */
	public CameraRecorder(Context context, FilterType filter, Object lock) {
		this.filter = filter;
		this.lock = lock;
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setFilter(FilterType filter) {
		this.filter = filter;
	}

	public void setSurfaceView(GLSurfaceView view) {
		this.surfaceView = view;
	}

	public void setCallback(VideoRecorderCallback callback) {
		this.callback = callback;
	}

	public void start(FrameBuffer buffer, boolean recordAudio) {
		synchronized (lock) {
			// A second start before the first frame replaces the buffer still pending.
			pending = buffer;
			this.recordAudio = recordAudio;
		}
		// The preview draws only when asked; the encoder starts on the next drawn frame.
		if (surfaceView != null) {
			surfaceView.requestRender();
		}
	}

	/**
	 * Ends the recording; save false throws the file away. onRecordDone follows either way.
	 */
	public void stop(boolean save) {
		synchronized (lock) {
			if (pending != null) {
				// No frame came since start, so nothing was recorded.
				pending = null;
				postDone(false);
			}
			if (encoder != null) {
				// finish only sets the flags and wakes the thread, which needs the lock held. The
				// file is written and onRecordDone posted from the encoder thread.
				encoder.finish(save);
				encoder = null;
			}
		}
	}

	/**
	 * Called by the renderer on the GL thread, under the lock, with each new camera frame.
	 */
	void onFrameData(int texture, float[] matrix, long timestampNanos) {
		synchronized (lock) {
			if (pending != null) {
				// This runs on the GL thread, so the current context is the preview's, which the
				// encoder shares to read the texture.
				encoder = new Encoder(pending, recordAudio, EGL14.eglGetCurrentContext());
				pending = null;
				encoder.start();
			}
			// Some devices give a zero timestamp to the first frame after a pause; it can't be
			// placed in the video.
			if (encoder != null && timestampNanos != 0) {
				encoder.frameAvailable(texture, matrix, timestampNanos);
			}
		}
	}

	private void postReady() {
		// The callback is read when the message runs on the main looper, not when it is posted.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onReadyToRecord();
				}
			}
		});
	}

	private void postDone(final boolean success) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onRecordDone(success);
				}
			}
		});
	}

	/**
	 * One recording's video thread: it owns the video codec, the EGL surface on its input, the
	 * muxer and the audio thread.
	 */
	private class Encoder extends Thread {
		private final FrameBuffer buffer;
		private final boolean withAudio;
		private final EGLContext sharedContext;
		// Under the lock: the latest frame and the stop request.
		private final float[] matrix = new float[16];
		private int texture;
		private long timestamp;
		private boolean frameReady;
		private boolean finishing;
		private boolean save;

		private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
		private EGLContext context = EGL14.EGL_NO_CONTEXT;
		private EGLSurface surface = EGL14.EGL_NO_SURFACE;
		private MediaCodec videoCodec;
		private Surface inputSurface;
		private Muxer muxer;
		private Track video;
		private AudioEncoder audio;
		private FilterDrawer drawer;

		Encoder(FrameBuffer buffer, boolean withAudio, EGLContext sharedContext) {
			super("CameraRecorder");
			this.buffer = buffer;
			this.withAudio = withAudio;
			this.sharedContext = sharedContext;
		}

		/**
		 * Only the latest frame is kept: frames that come while the encoder draws overwrite one
		 * another. The matrix is copied so later changes to the caller's array don't alter this
		 * frame.
		 */
		void frameAvailable(int texture, float[] matrix, long timestamp) {
			this.texture = texture;
			System.arraycopy(matrix, 0, this.matrix, 0, 16);
			this.timestamp = timestamp;
			frameReady = true;
			lock.notifyAll();
		}

		/**
		 * Caller holds the lock, which notifyAll needs.
		 */
		void finish(boolean save) {
			this.save = save;
			finishing = true;
			lock.notifyAll();
		}

		@Override
		public void run() {
			boolean written = false;
			try {
				// release runs after any failure in prepare or record, and written is true only
				// when the muxer finished a file.
				prepare();
				postReady();
				record();
				// Ends the input and drains to the end of stream, so the last frames reach the
				// muxer before release stops it.
				videoCodec.signalEndOfInputStream();
				video.drain(true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				written = release();
			}
			// A failed recording still answers only the stop, which the host waits for.
			boolean saved;
			synchronized (lock) {
				while (!finishing) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						// An interrupt ends the wait, and save is then false unless finish was
						// called.
						break;
					}
				}
				saved = written && save;
			}
			if (!saved) {
				buffer.file.delete();
			}
			postDone(saved);
		}

		private void prepare() throws IOException {
			// Two tracks with audio: the muxer starts only after both codecs report their output
			// formats.
			muxer = new Muxer(buffer.file.getAbsolutePath(), withAudio ? 2 : 1);

			MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, buffer.width, buffer.height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// Two bits a second per byte of a raw frame: about 2.5 Mbit/s at 640x480.
			format.setInteger(MediaFormat.KEY_BIT_RATE, buffer.size * 2);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
			// One key frame a second.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
			videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
			videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// The input surface has to be made between configure and start.
			inputSurface = videoCodec.createInputSurface();
			videoCodec.start();
			video = new Track(videoCodec, muxer);

			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			// Major and minor version go into the same array, at 0 and 1.
			if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
				throw new RuntimeException("eglInitialize failed");
			}
			int[] attribs = {
					EGL14.EGL_RED_SIZE, 8,
					EGL14.EGL_GREEN_SIZE, 8,
					EGL14.EGL_BLUE_SIZE, 8,
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
					EGL_RECORDABLE_ANDROID, 1,
					EGL14.EGL_NONE
			};
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only one config is asked for; a count of 0 means no recordable config matched.
			if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
				throw new RuntimeException("No recordable EGL config");
			}
			int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
			// Sharing sharedContext lets this context use the preview's camera texture name.
			context = EGL14.eglCreateContext(display, configs[0], sharedContext, contextAttribs, 0);
			if (context == null || context == EGL14.EGL_NO_CONTEXT) {
				throw new RuntimeException("eglCreateContext failed");
			}
			surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
			if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
				throw new RuntimeException("eglCreateWindowSurface failed");
			}
			if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
				throw new RuntimeException("eglMakeCurrent failed");
			}
			// Built after eglMakeCurrent, since a program belongs to the context current when it
			// is made.
			drawer = new FilterDrawer(filter);

			// The microphone starts last. If its setup throws, release still frees the video side.
			if (withAudio) {
				audio = new AudioEncoder(muxer);
				audio.start();
			}
		}

		private void record() throws InterruptedException {
			while (true) {
				long pts;
				synchronized (lock) {
					while (!frameReady && !finishing) {
						lock.wait();
					}
					// A stop wins over a waiting frame; that frame is not encoded.
					if (finishing) {
						return;
					}
					frameReady = false;
					// A filter change takes effect at the next frame, and its program is built in
					// this thread's context.
					FilterType current = filter;
					if (drawer.getFilter() != current) {
						drawer.release();
						drawer = new FilterDrawer(current);
					}
					GLES20.glViewport(0, 0, buffer.width, buffer.height);
					// Scale 1: the whole buffer is drawn, without a crop.
					drawer.draw(texture, matrix, 1f, 1f);
					// The texture must be read before the lock lets the preview update it.
					GLES20.glFinish();
					pts = timestamp;
				}
				// The camera's nanosecond timestamp becomes the frame's time; Track then shifts it
				// to start at 0.
				EGLExt.eglPresentationTimeANDROID(display, surface, pts);
				EGL14.eglSwapBuffers(display, surface);
				// Takes only what is ready, so drawing the next frame isn't held up.
				video.drain(false);
			}
		}

		/**
		 * Frees everything this recording holds; true when the muxer finished a file.
		 */
		private boolean release() {
			if (muxer != null) {
				// A video that never got its track must not keep the audio waiting for it.
				muxer.abandon();
			}
			if (audio != null) {
				// Joins the audio thread before the muxer is released, so no audio write can race
				// muxer.stop. The abandon above frees it if it is blocked waiting for the video
				// track.
				audio.finish();
			}
			if (videoCodec != null) {
				try {
					videoCodec.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				videoCodec.release();
			}
			if (display != EGL14.EGL_NO_DISPLAY) {
				// The drawer's program is deleted while its context is still current.
				if (drawer != null) {
					drawer.release();
				}
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				if (surface != EGL14.EGL_NO_SURFACE) {
					EGL14.eglDestroySurface(display, surface);
				}
				if (context != EGL14.EGL_NO_CONTEXT) {
					EGL14.eglDestroyContext(display, context);
				}
				// No eglTerminate: the display is the preview's too.
				EGL14.eglReleaseThread();
			}
			if (inputSurface != null) {
				inputSurface.release();
			}
			// Never releases a muxer that was never made.
			return muxer != null && muxer.release();
		}
	}

	/**
	 * The microphone's thread: AudioRecord PCM into an AAC codec, out to the muxer.
	 */
	private static class AudioEncoder extends Thread {
		private final AudioRecord record;
		private final MediaCodec codec;
		private final Track track;
		private volatile boolean stopping;

		AudioEncoder(Muxer muxer) throws IOException {
			super("CameraRecorder audio");
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minSize * 4);
			// Released here, since a constructor that throws hands nothing back to free later.
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				throw new IOException("Microphone not available");
			}
			MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
			codec = MediaCodec.createEncoderByType(AUDIO_MIME);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			track = new Track(codec, muxer);
		}

		/**
		 * Stops the microphone and waits until the audio is written out.
		 */
		void finish() {
			stopping = true;
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			long samples = 0;
			try {
				record.startRecording();
				boolean ended = false;
				while (!ended) {
					// stopping is read before the buffer is filled. So the buffer queued after a
					// stop carries end of stream, and its samples too.
					boolean last = stopping;
					int index = codec.dequeueInputBuffer(TIMEOUT_US);
					if (index >= 0) {
						ByteBuffer input = codec.getInputBuffers()[index];
						input.clear();
						// A negative read code becomes an empty buffer.
						int read = Math.max(0, record.read(input, input.capacity()));
						// Times from the samples read, 16-bit mono, so they grow evenly.
						long pts = samples * 1000000L / SAMPLE_RATE;
						samples += read / 2;
						codec.queueInputBuffer(index, 0, read, pts, last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
						ended = last;
					}
					track.drain(false);
				}
				// End of stream is queued by now, so drain until it comes out.
				track.drain(true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Without its track the video would wait for it forever.
				track.muxer.abandon();
				record.stop();
				record.release();
				try {
					codec.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				codec.release();
			}
		}
	}

	/**
	 * One codec's output into the muxer. Times start at 0 in each track, as the camera's and the
	 * microphone's clocks may differ.
	 */
	private static class Track {
		final MediaCodec codec;
		final Muxer muxer;
		private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		/**
		 * -1 until the output format arrives; samples before that are dropped.
		 */
		private int index = -1;
		private long firstPts = -1;
		private boolean ended;

		Track(MediaCodec codec, Muxer muxer) {
			this.codec = codec;
			this.muxer = muxer;
		}

		/**
		 * Writes out what the codec has ready; with toEnd it goes on until the codec's end of
		 * stream. Once the end has come out, nothing more will.
		 */
		void drain(boolean toEnd) throws InterruptedException {
			// The buffer array can change, and INFO_OUTPUT_BUFFERS_CHANGED reloads it.
			ByteBuffer[] outputs = codec.getOutputBuffers();
			while (!ended) {
				int status = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// With toEnd, an empty codec is polled again until end of stream.
					if (!toEnd) {
						return;
					}
				} else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					outputs = codec.getOutputBuffers();
				} else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// May start the muxer when this is the last expected track.
					index = muxer.addTrack(codec.getOutputFormat());
				} else if (status >= 0) {
					// The codec config went to the muxer with the output format.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						info.size = 0;
					}
					if (info.size > 0 && index >= 0) {
						if (firstPts < 0) {
							// The first written sample sets the zero: with a first time of 5000000
							// us, 5033333 becomes 33333.
							firstPts = info.presentationTimeUs;
						}
						info.presentationTimeUs -= firstPts;
						ByteBuffer data = outputs[status];
						data.position(info.offset);
						data.limit(info.offset + info.size);
						// Blocks until every track is added or the muxer is abandoned.
						muxer.write(index, data, info);
					}
					codec.releaseOutputBuffer(status, false);
					// Set even by an empty end-of-stream buffer, so later drains return at once.
					ended = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
				}
			}
		}
	}

	/**
	 * MediaMuxer takes samples only after all its tracks are added, so writers wait here for
	 * the start, unless a track is abandoned.
	 */
	private static class Muxer {
		private final MediaMuxer muxer;
		private final int tracks;
		private int added;
		private boolean started;
		private boolean abandoned;

		Muxer(String path, int tracks) throws IOException {
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			this.tracks = tracks;
		}

		synchronized int addTrack(MediaFormat format) {
			int index = muxer.addTrack(format);
			added++;
			if (added == tracks) {
				// Starts exactly once, when the count reaches the number given at construction.
				muxer.start();
				started = true;
				notifyAll();
			}
			return index;
		}

		synchronized void write(int index, ByteBuffer data, MediaCodec.BufferInfo info) throws InterruptedException {
			while (!started && !abandoned) {
				wait();
			}
			// A muxer already started still writes after abandon; an unstarted one drops the
			// sample.
			if (started) {
				muxer.writeSampleData(index, data, info);
			}
		}

		/**
		 * No more tracks will come; a muxer not started by now never writes.
		 */
		synchronized void abandon() {
			// Both the video release and the audio thread's end call this; a second call changes
			// nothing.
			abandoned = true;
			notifyAll();
		}

		/**
		 * True when a file was finished.
		 */
		synchronized boolean release() {
			boolean finished = false;
			try {
				if (started) {
					// stop fails on a track without samples.
					muxer.stop();
					finished = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Released whether or not stop worked.
			muxer.release();
			return finished;
		}
	}
}
