/*
 * Reads display metrics from a context's resources; the screen width is their widthPixels field,
 * in pixels.
 */
package util.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
