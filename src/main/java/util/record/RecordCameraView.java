/*
 * Camera view that records through OpenGL. It adds a CameraGLSurfaceView, a GLRenderer that draws
 * camera frames, and a CameraRecorder, which all share one lock object and filter. The camera
 * opens on GL surface creation or on renderer texture availability, whichever comes first; the
 * texture callback then attaches the preview and marks it ready. Each camera frame requests one
 * render, because the GL view draws only on demand. Surface destruction stops the recorder, closes
 * the camera and resets both flags, and state changes reach the activity through
 * notifyStateChanged.
 */
package util.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public class RecordCameraView extends CameraView implements SurfaceTexture.OnFrameAvailableListener,
        CameraGLSurfaceView.SurfaceCallback, VideoRecorderCallback, GLRenderer.RendererListener {
    protected CameraGLSurfaceView glView;
    private boolean textureReady;
    private CameraManager camera;
    private GLRenderer renderer;
    private CameraRecorder recorder;
    /**
     * Set after a failed open so that later surface or texture callbacks do not retry;
     * setFaceFront clears it.
     */
    private boolean cameraFailed;
    private boolean cameraOpened;
    private CameraConfig config;
    private boolean recordAudio;
    /**
     * The same lock object is passed to both the recorder and the renderer in initCamera.
     */
    private Object lock;
    private boolean portrait;
    private boolean faceFront;
    private FilterType filter;
	
	public RecordCameraView(Context context) {
		super(context);
	}

	public RecordCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RecordCameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void setPortrait(boolean portrait) {
		// Only a real change touches the camera, and the new preview size goes to both the
		// renderer and the GL view so that drawing and layout agree.
		if (portrait != this.portrait) {
			this.portrait = portrait;
			if (camera != null) {
				camera.setPortrait(portrait);
				CameraManager.CameraSize size = camera.getSize();
				if (size != null) {
					if (renderer != null) {
						renderer.setPreviewSize(size.width, size.height);
					}
					if (glView != null) {
						glView.setPreviewSize(size.width, size.height);
					}
				}
			}
		}
	}
	
	@Override
	public void setFaceFront(boolean front) {
		this.faceFront = front;
		// The camera now facing may open where the other one failed.
		cameraFailed = false;
	}

	@Override
	public void initCamera(CameraConfig config) {
		if (glView != null) {
			// Each view builds its camera pipeline only once; RecordActivity inflates a new view
			// rather than reconfiguring an existing one.
			throw new RuntimeException("Could not init twice.");
		}
		lock = new Object();
		this.config = config;
		
		filter = config.filter;
		
		recorder = new CameraRecorder(getContext(), filter, lock);
		recorder.setCallback(this);
		createPreview();
	}
	
	public void setFilter(FilterType filter) {
		recorder.setFilter(filter);
		renderer.setFilter(filter);
	}
	
	private void createPreview() {
		glView = new CameraGLSurfaceView(getContext());
		FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		addView(glView, 0, lp);
		glView.setCallback(this);
		recorder.setSurfaceView(glView);
		renderer = new GLRenderer(getContext().getApplicationContext(), filter, lock);
		renderer.setListener(this);
		renderer.setRecorder(recorder);
		renderer.setSurfaceView(glView);
		// With RENDERMODE_WHEN_DIRTY, the view draws only when onFrameAvailable asks, once per
		// camera frame.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		recorder.setFilter(filter);
		renderer.setFilter(filter);
	}
	
	private void openCamera() {
		// This runs from both the surface and the texture callbacks. The flags make the second
		// call a no-op and stop retries after a failure, until the facing is set again.
		if (cameraOpened || cameraFailed) {
			return;
		}
		try {
			startCameraDevice();
		} catch (Exception e) {
			cameraFailed = true;
			e.printStackTrace();
			if (cameraCallback != null) {
				cameraCallback.onCameraError(e);
			}
			return;
		}
		cameraOpened = true;
		
		// The GL view resumes only after the camera is open, and the renderer receives the
		// camera's size for drawing.
		glView.onResume();
		CameraManager.CameraSize size = camera.getSize();
		renderer.setPreviewSize(size.width, size.height);
	}
	
	private void closeCamera() {
		if (!cameraOpened) {
			return;
		}
		cameraOpened = false;
		
		try {
			// Each step has its own try, so a failing encoder or camera still lets the later steps
			// and the state reset run.
			finishEncoder(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			stopCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			releaseCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		previewReady = false;
		recording = false;
		notifyStateChanged();
		
		// The renderer and GL view stop last, after the listener has learned that the preview is
		// gone.
		if (glView != null) {
			renderer.stop();
			renderer.release();
			glView.onPause();
		}
	}
	
	@Override
	public void startRecording(boolean audio) {
		this.recordAudio = audio;
		try {
			// On success, previewReady goes false while recording, so the listener shows only the
			// stop control.
			startEncoder();
			recording = true;
			previewReady = false;
		} catch (Exception e) {
			e.printStackTrace();
			// The preview runs on, so the controls come back for another try.
			recording = false;
			previewReady = true;
		} 
		notifyStateChanged();
	}
	
	@Override
	public void stopRecording(boolean save) {
		// A call made while not recording does nothing and sends no state change.
		if (isRecording()) {
			try {
				finishEncoder(save);
				recording = false;
				previewReady = true;
			} catch (Exception e) {
				// If finishing the encoder fails, both flags go false, which the activity treats
				// as a closed camera.
				e.printStackTrace();
				recording = false;
				previewReady = false;
			}
			notifyStateChanged();
		}
	}
	
	@Override
	public void hidePreview() {
		if (glView != null) {
			glView.setVisibility(View.GONE);
		}
		setVisibility(View.GONE);
	}
	
	@Override
	public void showPreview() {
		setVisibility(View.VISIBLE);
		if (glView != null) {
			glView.setVisibility(View.VISIBLE);
		}
	}
	
	// Camera controller
	
	private void startCameraDevice() {
		// The camera is built with the current orientation and facing, so setPortrait and
		// setFaceFront must be called before it opens.
		camera = CameraManager.create(getContext(), isPortrait());
		camera.setFaceFront(faceFront);
		camera.start();
	}
	
	private void releaseCamera() {
		if(camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	private void startPreview() throws IOException {
		// The preview must target the renderer's SurfaceTexture, so this runs from
		// onTextureAvailable; the GL view is sized to the camera before the preview starts.
		if (camera.isReady()) {
			camera.getCamera().setPreviewTexture(renderer.getSurfaceTexture());
			CameraManager.CameraSize size = camera.getSize();
			glView.setPreviewSize(size.width, size.height);
		} else {
			throw new RuntimeException("CameraView: Camera is not ready.");
		}
		camera.getCamera().startPreview();
	}
	
	private void stopCamera() {
		camera.stopPreview();
	}
	
    private void finishEncoder(boolean save) {
    	recorder.stop(save);
    }
    
	private void startEncoder() {
		CameraManager.CameraSize size = camera.getSize();
		int buffSize = computeBufferSize(size.width, size.height);
		// The buffer writes to the output path given in configure and is sized from the camera's
		// current preview size.
		FrameBuffer buff = new FrameBuffer(new File(config.path), size.width, size.height, buffSize);
		recorder.start(buff, recordAudio);
	}
	
	// four bytes per pixel
	private int computeBufferSize(int width, int height) {
		// Example: 640x480 gives 640*480*4 = 1228800 bytes.
		return width * height * 4;
	}
	
	// -----------------------------------------------------------------------
	// Camera 
	// -----------------------------------------------------------------------
	
	private boolean isPortrait() {
		return portrait;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Until the texture exists, the default measuring applies; afterwards the GL view gets an
		// unspecified height so it can size itself from the preview ratio, while this view keeps
		// the given size.
		if (textureReady) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			
			if (glView != null) {
				glView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
			}
			
			setMeasuredDimension(w, h);
		}
	}
	
	// -----------------------------------------------------------------------
	// GLRenderer listener
	// -----------------------------------------------------------------------

	@Override
	public void onTextureAvailable(SurfaceTexture surface) {
		// openCamera is a no-op here if the surface callback has already opened the camera.
		openCamera();
		textureReady = true;
		try {
			surface.setOnFrameAvailableListener(this);
			
			startPreview();
			
			// A failed preview start leaves previewReady false, so the activity keeps the record
			// control hidden.
			previewReady = true;
			recording = false;
		} catch (Exception e) {
			e.printStackTrace();
			previewReady = false;
			recording = false;
		}
		notifyStateChanged();
	}
	
	@Override
	public void onFrameData(int texture, float[] matrix, float scaleX, float scaleY, long timestampNanos) {
		
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		if (glView != null) {
			glView.requestRender();
		}
	}

	// -----------------------------------------------------------------------
	// GLSurfaceView callback
	// -----------------------------------------------------------------------
	
	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onMeasure returns to the default size until a new texture arrives.
		textureReady = false;
		closeCamera();
	}
	
	@Override
	public void onReadyToRecord() {
		// Recorder events pass on to the activity's listener when one is set.
		if (recordCallback != null) {
			recordCallback.onReadyToRecord();
		}
	}

	@Override
	public void onRecordDone(boolean success) {
		if (recordCallback != null) {
			recordCallback.onRecordDone(success);
		}
	}
	
}
