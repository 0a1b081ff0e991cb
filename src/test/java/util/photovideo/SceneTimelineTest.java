/*
 * Plays two probe segments through a SceneTimeline rendered by a ScreenRecorder at 25 fps on the
 * main looper. It records the progress each segment draws and the listener events in order. The
 * test checks that a segment's clock starts on the frame it begins, and that the frame past the
 * end stops the recorder and reports the finish once.
 */
package util.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.photovideo.animation.EffectGroupTest.Probe;

@RunWith(RobolectricTestRunner.class)
public class SceneTimelineTest {

    @Test
    public void segmentsPlayInTurnAndThePastTheEndFrameStopsTheRecorderOnce() {
        // 25 fps: a frame every 40 ms.
        ScreenRecorder recorder = new ScreenRecorder(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 25, 0);
        final List<String> events = new ArrayList<>();
        recorder.setListener(new PlaybackListener() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFinish(boolean success) {
                events.add("finish " + success);
            }
        });
        // An overload that adds a frame listener; the results show the playback listener still
        // fires as well.
        recorder.setListener(new ScreenRecorder.FrameListener() {
            @Override
            public void drawFrame(Bitmap bitmap) {
                events.add("frame");
            }
        });
        SceneTimeline timeline = new SceneTimeline();
        timeline.setRenderer(recorder);
        recorder.setTimeline(timeline);
        Probe a = new Probe(100), b = new Probe(50);
        // The null between a and b adds nothing: the duration is 100 + 50 = 150.
        timeline.addSegments(Arrays.<ClipItem>asList(a, null, b));
        assertEquals(150, timeline.getDuration());

        recorder.start();
        // One simulated second is more than the frames need, so extra time must not add frames or
        // a second finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a at 0, 40, 80 and finished at 120; b starts on the next frame, 160, and finishes at
        // 240; the frame at 280 stops the recorder and is not shown.
        assertEquals(Arrays.asList(0f, 0.4f, 0.8f, 1f), a.drawn);
        // b's progress counts from 160: at 200 it is 40 / 50 = 0.8, and at 240 it clamps to 1.
        assertEquals(Arrays.asList(0f, 0.8f, 1f), b.drawn);
        List<String> expected = new ArrayList<>();
        expected.add("start");
        // Seven frames, at 0, 40, 80, 120, 160, 200 and 240.
        for (int i = 0; i < 7; i++)
            expected.add("frame");
        expected.add("finish true");
        assertEquals(expected, events);
        assertFalse(recorder.isRunning());
    }
}
