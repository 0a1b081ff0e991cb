/*
 * Sends each message to Android's debug log under one tag.
 */
package util.utils;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("videomaker", message);
    }
}
