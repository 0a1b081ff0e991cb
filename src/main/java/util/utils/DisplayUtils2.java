package util.utils;

import android.content.Context;

public class DisplayUtils2 {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
