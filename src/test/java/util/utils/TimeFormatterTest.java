/*
 * Checks how TimeFormatter.formatDuration renders milliseconds: 0 gives an empty string and 400
 * shows as 00:01. Minutes and seconds are zero-padded, and an unpadded hours field appears from
 * one hour up, reaching 25.
 */
package util.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void formatsAsATimer() {
        assertEquals("", TimeFormatter.formatDuration(0));
        assertEquals("00:01", TimeFormatter.formatDuration(400));
        assertEquals("01:05", TimeFormatter.formatDuration(65000));
        assertEquals("1:00:09", TimeFormatter.formatDuration(3609000));
        assertEquals("25:00:00", TimeFormatter.formatDuration(90000000));
    }
}
