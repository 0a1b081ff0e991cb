/*
 * Forwards messages to a listener held only weakly, so a pending message does not keep it alive;
 * messages that arrive after it is collected are dropped.
 */
package util.photovideo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler {
	public WeakHandler(T listener) {
		this.listenerRef = new WeakReference<T>(listener);
	}

	private WeakReference<T> listenerRef;

	@Override
	public void handleMessage(Message msg) {
		T listener = listenerRef.get();
		if (listener != null) {
			listener.onMessage(msg);
		}
	}

	public interface MessageListener {
		void onMessage(Message msg);
	}
}
