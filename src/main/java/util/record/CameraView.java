/*
 * Abstract camera view that holds the preview-ready and recording flags and the two listeners.
 * Subclasses change the flags and then call notifyStateChanged, so the listener always receives
 * both values together in one call.
 */
package util.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class CameraView extends FrameLayout {

	/**
	 * Only subclasses write both flags; isPreviewReady and isRecording just report them.
	 */
	protected boolean previewReady;
	protected boolean recording;
	protected CameraViewCallback cameraCallback;
	protected VideoRecorderCallback recordCallback;
	
	public CameraView(Context context) {
		super(context);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setCameraViewCallback(CameraViewCallback callback) {
		this.cameraCallback = callback;
	}
	
	public void setVideoRecorderCallback(VideoRecorderCallback callback) {
		this.recordCallback = callback;
	}
	
	public void configure(CameraConfig config) {
		initCamera(config);
	}
	
	public boolean isPreviewReady() {
		return previewReady;
	}
	
	public boolean isRecording() {
		return recording;
	}
	/**
	 * Any exception thrown by the listener is printed and swallowed, so a subclass's state change
	 * never fails because of the receiving side.
	 */
	protected void notifyStateChanged() {
		try {
			if (cameraCallback != null) {
				cameraCallback.onStateChanged(previewReady, recording);
			}
		}catch (Exception e){
			e.printStackTrace();
		}


	}
	
	/**
	 * RecordActivity calls setPortrait and setFaceFront before configure, and configure builds the
	 * camera pipeline through initCamera.
	 */
	public abstract void setPortrait(boolean portrait);
	public abstract void setFaceFront(boolean front);
	public abstract void initCamera(CameraConfig config);
	public abstract void startRecording(boolean recordAudio);
	public abstract void stopRecording(boolean save);
	public abstract void hidePreview();
	public abstract void showPreview();
}
