package util.record;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held and tells the listener the screen orientation to ask for,
 * portrait or landscape, each time it changes.
 */
public class RecorderManager {

	public interface RecorderListener {
		void setOrientation(int requestedOrientation);
	}

	private final OrientationEventListener orientationListener;
	/**
	 * The orientation last reported, or the one given to the constructor; only a change is
	 * reported.
	 */
	private boolean portrait;
	private RecorderListener listener;

	public RecorderManager(Context context, boolean portrait) {
		this.portrait = portrait;
		orientationListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int angle) {
				onAngle(angle);
			}
		};
	}

	public void setRecorderListener(RecorderListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Angles arrive only between start and stop.
		orientationListener.enable();
	}

	public void stop() {
		orientationListener.disable();
	}

	public boolean isPortrait() {
		return portrait;
	}

	/**
	 * angle is how far the device is turned clockwise from upright. Upright is portrait, turned
	 * to either side landscape; flat (unknown) or upside down keeps what there is.
	 */
	private void onAngle(int angle) {
		boolean nowPortrait;
		if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		} else if (angle < 45 || angle >= 315) {
			nowPortrait = true;
		} else if (angle < 135 || angle >= 225) {
			nowPortrait = false;
		} else {
			return;
		}
		if (nowPortrait != portrait) {
			portrait = nowPortrait;
			if (listener != null) {
				listener.setOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
}
