package util.record;

import android.content.Context;
import android.hardware.Camera;

/**
 * Opens the front or back camera for a recording preview and keeps its display orientation in
 * line with the screen's, which the activity locks to portrait or landscape.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
	// The largest preview asked for; the encoder records at the preview's size.
	private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

	/**
	 * The preview size as seen on screen.
	 */
	public static class CameraSize {
		public final int width;
		public final int height;

		CameraSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private boolean portrait;
	private boolean faceFront;
	private Camera camera;
	private final Camera.CameraInfo info = new Camera.CameraInfo();
	private int previewWidth;
	private int previewHeight;

	private CameraManager(boolean portrait) {
		this.portrait = portrait;
	}

	public static CameraManager create(Context context, boolean portrait) {
		return new CameraManager(portrait);
	}

	public void setFaceFront(boolean front) {
		this.faceFront = front;
	}

	/**
	 * Opens the camera facing the chosen way and sets up its preview.
	 *
	 * @throws CameraBusyException when another user holds it
	 * @throws CameraOpenException when there is no such camera or it can't be opened
	 */
	public void start() {
		int facing = faceFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int id = -1;
		// The loop stops at the first camera that faces the wanted way, so info still holds that
		// camera's facing and orientation for applyOrientation. id stays -1 when none matches.
		for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
			}
		}
		if (id < 0) {
			throw new CameraOpenException("No camera facing " + (faceFront ? "front" : "back"));
		}
		try {
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			// Camera.open reports a camera in use only through its message.
			String message = String.valueOf(e.getMessage());
			if (message.contains("Fail to connect") || message.contains("in use")) {
				throw new CameraBusyException(e);
			}
			throw new CameraOpenException(e);
		}
		if (camera == null) {
			throw new CameraOpenException("Camera " + id + " did not open");
		}
		try {
			Camera.Parameters params = camera.getParameters();
			Camera.Size best = null;
			// Picks the largest supported size within MAX_PREVIEW_PIXELS: of 1920x1080, 1280x720
			// and 640x480 it takes 1280x720 (921600 pixels). When none fits, the camera keeps its
			// default preview size.
			for (Camera.Size size : params.getSupportedPreviewSizes()) {
				int pixels = size.width * size.height;
				if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
					best = size;
				}
			}
			if (best != null) {
				params.setPreviewSize(best.width, best.height);
			}
			camera.setParameters(params);
			// Reads back the size the camera actually took; that is what getSize reports.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			applyOrientation();
		} catch (RuntimeException e) {
			// Releases the opened camera so a failed setup doesn't leave it held for the next
			// open.
			camera.release();
			camera = null;
			throw new CameraOpenException(e);
		}
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
		// Before start only the flag is kept; start applies it.
		if (camera != null) {
			applyOrientation();
		}
	}

	/**
	 * Turns the picture from the sensor's mounting to the screen's: portrait is the natural
	 * position, landscape the screen turned 90 degrees. The front camera's picture is mirrored, so
	 * its angle goes the other way.
	 */
	private void applyOrientation() {
		// Only two screen angles, since portrait is the only case that isn't 90.
		int screen = portrait ? 0 : 90;
		int degrees;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// E.g. a front sensor mounted at 270 gives 90 in portrait and 0 in landscape.
			degrees = (360 - (info.orientation + screen) % 360) % 360;
		} else {
			// E.g. a back sensor mounted at 90 gives 90 in portrait and 0 in landscape.
			degrees = (info.orientation - screen + 360) % 360;
		}
		camera.setDisplayOrientation(degrees);
	}

	/**
	 * The preview size as seen on screen: the sensor's landscape size turned in portrait. Null
	 * before start.
	 */
	public CameraSize getSize() {
		if (camera == null) {
			return null;
		}
		// In portrait the sensor's width becomes the screen's height: 1280x720 is reported as
		// 720x1280.
		return portrait ? new CameraSize(previewHeight, previewWidth) : new CameraSize(previewWidth, previewHeight);
	}

	public boolean isReady() {
		return camera != null;
	}

	public Camera getCamera() {
		return camera;
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public void release() {
		if (camera != null) {
			camera.release();
			// Cleared, so isReady turns false and a second release does nothing.
			camera = null;
		}
	}
}
