package util.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The preview's renderer. On the GL thread it makes the camera's external texture and its
 * SurfaceTexture, and draws each camera frame through the filter, cropped to the view. Each frame
 * is handed to the recorder as well. The shared lock guards the SurfaceTexture: the recorder's
 * thread draws the same texture under it, and release may come from the main thread.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	/**
	 * onTextureAvailable comes on the main thread, where the camera is driven; onFrameData on the
	 * GL thread after each drawn frame.
	 */
	public interface RendererListener {
		void onTextureAvailable(SurfaceTexture surface);

		void onFrameData(int texture, float[] matrix, float scaleX, float scaleY, long timestampNanos);
	}

	/**
	 * Shared with the recorder; whoever swaps, updates or releases the SurfaceTexture holds it.
	 */
	private final Object lock;
	private final Handler mainHandler;
	/**
	 * Filled again on each drawn frame. The recorder and the listener get this same array, so its
	 * contents change with the next frame.
	 */
	private final float[] texMatrix = new float[16];
	private volatile FilterType filter;
	private volatile int previewWidth;
	private volatile int previewHeight;
	private volatile boolean stopped;
	private volatile SurfaceTexture surfaceTexture;
	private RendererListener listener;
	private CameraRecorder recorder;
	// GL thread only.
	private int texture;
	private FilterDrawer drawer;
	private int viewWidth;
	private int viewHeight;

	public GLRenderer(Context context, FilterType filter, Object lock) {
		this.filter = filter;
		this.lock = lock;
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setListener(RendererListener listener) {
		this.listener = listener;
	}

	public void setRecorder(CameraRecorder recorder) {
		this.recorder = recorder;
	}

	public void setSurfaceView(GLSurfaceView view) {
		view.setRenderer(this);
	}

	public void setFilter(FilterType filter) {
		this.filter = filter;
	}

	/**
	 * The camera's preview size as seen on screen.
	 */
	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	/**
	 * No more frames are drawn or handed on until the next surface.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Frees the SurfaceTexture; the GL objects go with the GL context when the view pauses.
	 */
	public void release() {
		synchronized (lock) {
			if (surfaceTexture != null) {
				surfaceTexture.release();
				surfaceTexture = null;
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		texture = ids[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		// A new context: the old program went with the old one.
		drawer = null;

		// Only the swap with the old texture is guarded, so a draw under the lock never meets a
		// released texture.
		final SurfaceTexture created = new SurfaceTexture(texture);
		synchronized (lock) {
			if (surfaceTexture != null) {
				surfaceTexture.release();
			}
			surfaceTexture = created;
			// A new surface lifts an earlier stop.
			stopped = false;
		}
		// Handed on on the main thread, where the camera is driven.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A texture released before this runs must not reach the camera.
				if (surfaceTexture == created && listener != null) {
					listener.onTextureAvailable(created);
				}
			}
		});
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long timestamp;
		// The update and the recorder's draw share one hold of the lock, so a release cannot free
		// the texture between them.
		synchronized (lock) {
			SurfaceTexture st = surfaceTexture;
			// When released or stopped, nothing is drawn and the recorder gets no frame.
			if (st == null || stopped) {
				return;
			}
			st.updateTexImage();
			st.getTransformMatrix(texMatrix);
			timestamp = st.getTimestamp();
			if (recorder != null) {
				recorder.onFrameData(texture, texMatrix, timestamp);
			}
		}

		FilterType current = filter;
		// The filter may change on another thread; the drawer is swapped here because GL calls
		// need this thread.
		if (drawer == null || drawer.getFilter() != current) {
			if (drawer != null) {
				drawer.release();
			}
			drawer = new FilterDrawer(current);
		}
		// Crop rather than stretch while the view's shape differs from the preview's, e.g. until
		// the view has been laid out again for a new preview size.
		float scaleX = 1f;
		float scaleY = 1f;
		int pw = previewWidth;
		int ph = previewHeight;
		// Until both sizes are known, the frame is drawn unscaled.
		if (pw > 0 && ph > 0 && viewWidth > 0 && viewHeight > 0) {
			float previewAspect = (float) pw / ph;
			float viewAspect = (float) viewWidth / viewHeight;
			// A 16:9 preview (1.78) in a 4:3 view (1.33) gives scaleX = 1.78 / 1.33 ≈ 1.33, so the
			// sides are cut off.
			if (previewAspect > viewAspect) {
				scaleX = previewAspect / viewAspect;
			} else {
				// Otherwise the top and bottom are cut off; equal shapes give 1.
				scaleY = viewAspect / previewAspect;
			}
		}
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		drawer.draw(texture, texMatrix, scaleX, scaleY);
		// The listener gets the same crop that is drawn on screen.
		if (listener != null) {
			listener.onFrameData(texture, texMatrix, scaleX, scaleY, timestamp);
		}
	}
}
