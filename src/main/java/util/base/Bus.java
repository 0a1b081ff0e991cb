package util.base;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: registered objects receive events in their onEvent methods, on the
 * posting thread.
 */
public class Bus {
    /**
     * Pair each register with unregister, or the default bus keeps the subscriber reachable.
     */
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
