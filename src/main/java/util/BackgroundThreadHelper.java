package util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The main thread's handler and one worker thread for disk work, so such tasks run in order.
 */
public class BackgroundThreadHelper {
    private static Handler mainHandler;
    private static Handler workerHandler;

    /**
     * Created on first use; synchronized so every caller gets the same handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * The worker thread starts on first use and is never quit, so every task queues on that one
     * thread in post order.
     */
    public static synchronized void postToWorker(Runnable task) {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("worker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        workerHandler.post(task);
    }
}
