package util.record;

import android.widget.Toast;

import util.AppApplication;
import util.BackgroundThreadHelper;

public class ToastHelper {

	/**
	 * Shows a short toast with the application context; callers on any thread are moved to the
	 * main thread.
	 */
	public static void show(final String text) {
		// Posted even from the main thread, so the toast shows after the current work rather than
		// at once.
		BackgroundThreadHelper.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
