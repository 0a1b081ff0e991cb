/*
 * Checks the seek contract of a ClipItem and its groups. The first seek argument is the time to
 * draw and the second is the previous time, and the result is true once the item is done. A
 * sequential group offsets each item by the start of that item, and a parallel group draws all
 * items at the same time. Probe records the progress values and counts resets.
 */
package util.photovideo.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.photovideo.ClipItem;

@RunWith(RobolectricTestRunner.class)
public class EffectGroupTest {

    /** Records the progress of each draw and its resets. */
    public static class Probe extends ClipItem {
        /**
         * The progress value of each update, in call order.
         */
        public final List<Float> drawn = new ArrayList<>();
        /**
         * Counts reset calls, which the groups make once they are finished.
         */
        int resets;

        public Probe(int duration) {
            setDuration(duration);
        }

        @Override
        protected void update(float progress) {
            drawn.add(progress);
        }

        @Override
        public void reset() {
            resets++;
        }
    }

    @Test
    public void plainItemDrawsItsProgressClampedAndFinishesAtItsDuration() {
        Probe item = new Probe(200);
        // 50 / 200 = 0.25, and the item is not yet finished.
        assertFalse(item.seek(50, 0));
        // Finishing is reported at exactly the duration, not only past it.
        assertTrue(item.seek(200, 50));
        // 300 / 200 would be 1.5, which clamps to 1.
        assertTrue(item.seek(300, 200));
        assertEquals(Arrays.asList(0.25f, 1f, 1f), item.drawn);
    }

    @Test
    public void sequentialGroupSeeksEachItemFromItsOwnStartAndFinishesAfterTheLast() {
        Probe a = new Probe(100), b = new Probe(50);
        SequentialGroup group = new SequentialGroup();
        group.add(a).add(b);
        assertEquals(150, group.getDuration());

        // The end of the first item still draws the first item.
        assertFalse(group.seek(100, 0));
        // b's own time is 125 - 100 = 25, so its progress is 25 / 50 = 0.5, and a is not drawn
        // again.
        assertFalse(group.seek(125, 100));
        assertEquals(Arrays.asList(1f), a.drawn);
        assertEquals(Arrays.asList(0.5f), b.drawn);

        // 60 / 50 clamps to 1, the group finishes, and each item is reset once.
        assertTrue(group.seek(160, 125));
        assertEquals(Arrays.asList(0.5f, 1f), b.drawn);
        assertEquals(1, a.resets);
        assertEquals(1, b.resets);
    }

    @Test
    public void parallelGroupDrawsAllItemsAndFinishesWithTheLongest() {
        Probe a = new Probe(100), b = new Probe(200);
        ParallelGroup group = new ParallelGroup();
        group.add(a).add(b);
        assertEquals(200, group.getDuration());

        // a clamps at 150 / 100 to 1 and b is at 150 / 200 = 0.75. a is not reset while the group
        // still runs.
        assertFalse(group.seek(150, 0));
        assertEquals(Arrays.asList(1f), a.drawn);
        assertEquals(Arrays.asList(0.75f), b.drawn);
        assertEquals(0, a.resets);

        // Only the group's end resets the items, both at once.
        assertTrue(group.seek(200, 150));
        assertEquals(1, a.resets);
        assertEquals(1, b.resets);
    }
}
