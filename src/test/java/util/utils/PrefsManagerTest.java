/*
 * Checks that the rate count and the last ad-preload time survive a new PrefsManager instance.
 * fresh() clears the static instance field by reflection, so getInstance builds a new object,
 * which must read the values that the first instance stored.
 */
package util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    /** A new process starts without the cached instance. */
    private static PrefsManager fresh() {
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void rateCountAndPreloadTimeOutliveTheInstance() {
        PrefsManager first = fresh();
        // Before anything is stored, both values read 0.
        assertEquals(0, first.getRateNum());
        assertEquals(0, first.getLastPreloadAdTime());
        first.setRateNum(3);
        // This millisecond value is well beyond the int range, so the full long must round-trip.
        first.setLastPreloadAdTime(1_700_000_000_000L);

        PrefsManager second = fresh();
        assertNotSame(first, second);
        assertEquals(3, second.getRateNum());
        assertEquals(1_700_000_000_000L, second.getLastPreloadAdTime());
    }
}
