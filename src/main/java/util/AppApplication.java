package util;

import android.app.Application;

/**
 * The application; getInstance() hands it to code that has no context of its own.
 */
public class AppApplication extends Application {
    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static AppApplication getInstance() {
        return instance;
    }
}
