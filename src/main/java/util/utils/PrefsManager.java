/*
 * Keeps one shared wrapper over the app's default preferences that stores a count under "rateNum"
 * and a timestamp under "lastPreloadAdTime", reading 0 when nothing was saved.
 */
package util.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsManager {
    private static SharedPreferences prefs;
    private static PrefsManager instance;

    private PrefsManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefsManager getInstance(Context context) {

        // Created lazily on the first call, and later calls ignore their context argument.
        if (null == instance)
            instance = new PrefsManager(context);

        return instance;
    }

    public int getRateNum() {
        if (null != prefs) {
            return prefs.getInt("rateNum", 0);
        }
        return 0;
    }

    public int setRateNum(int rateNum) {
        if (null != prefs) {
            // commit writes synchronously, but the method returns 0 whether or not the write
            // succeeded.
            prefs.edit().putInt("rateNum", rateNum).commit();
            return 0;
        }
        return 0;
    }

    public long getLastPreloadAdTime() {
        if (null != prefs) {
            return prefs.getLong("lastPreloadAdTime", 0);
        }
        return 0;
    }

    public long setLastPreloadAdTime(long lastPreloadAdTime) {
        if (null != prefs) {
            prefs.edit().putLong("lastPreloadAdTime", lastPreloadAdTime).commit();
        }
        // Returns 0 in every case, not the stored value.
        return 0;
    }
}
