/*
 * Robolectric tests of dragging RangeSeekBar's thumbs. setUp lays out a bar 400 px wide over the
 * range 0..100, and its listener logs each change and each selection as a string in calls, so
 * tests can assert on the exact sequence. touch sends one event at x, with y fixed at 5, through
 * TestMedia.touch.
 */
package util.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private RangeSeekBar bar;
    private List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), null);
        // A drag keeps the parent from taking it, so the bar needs one.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        // The bar is exactly 400 px wide with unbounded height, then laid out at the height it
        // measured.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        bar.setRange(0, 100);
        bar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, RangeSeekBar.Thumb thumb, int which, float min, float max) {
                // Values are rounded so the log does not depend on float pixel arithmetic; which
                // is the moved thumb's index, 1 for the right thumb here.
                calls.add("changed " + which + " " + Math.round(min) + " " + Math.round(max));
            }

            @Override
            public void onRangeSelected(RangeSeekBar view, float min, float max) {
                calls.add("selected " + Math.round(min) + " " + Math.round(max));
            }
        });
    }

    private void touch(int action, float x) {
        TestMedia.touch(bar, action, x, 5);
    }

    @Test
    public void dragMovesTheNearestThumbAndReportsTheRange() {
        assertArrayEquals(new float[]{0, 100}, bar.getCurrentRange(), 0);
        // x=390 is nearer the right thumb, so thumb 1 is dragged. At 200 of 400 px its value is
        // about 50, and the tolerance of 1 allows for thumb insets.
        touch(MotionEvent.ACTION_DOWN, 390);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_UP, 200);
        assertEquals(50, bar.getCurrentRange()[1], 1);
        // The press reports a change before any move, and only the release reports selected.
        assertEquals(List.of("changed 1 0 100", "changed 1 0 50", "selected 0 50"), calls);
    }

    @Test
    public void thumbsStayInsideTheRangeAndNeverCross() {
        touch(MotionEvent.ACTION_DOWN, 0);
        // A drag past the left edge holds the min at 0.
        touch(MotionEvent.ACTION_MOVE, -50);
        assertEquals(0, bar.getCurrentRange()[0], 0);
        touch(MotionEvent.ACTION_MOVE, 399);
        touch(MotionEvent.ACTION_UP, 399);
        // The left thumb stopped at the right one.
        assertArrayEquals(new float[]{100, 100}, bar.getCurrentRange(), 0);
        // With both thumbs at 100, this drag moves the min thumb. Past the right end nothing
        // changes, and back at -10 the min returns to 0 while the max stays at 100.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 600);
        assertArrayEquals(new float[]{100, 100}, bar.getCurrentRange(), 0);
        touch(MotionEvent.ACTION_MOVE, -10);
        touch(MotionEvent.ACTION_UP, -10);
        assertArrayEquals(new float[]{0, 100}, bar.getCurrentRange(), 0);
    }
}
