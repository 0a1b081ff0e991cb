package util.record;

/**
 * A camera view's reports to its host, on the main thread.
 */
public interface CameraViewCallback {
	void onStateChanged(boolean previewReady, boolean recording);

	void onCameraError(Exception e);
}
