/*
 * Encodes 300 ms of blue at 64x64 and 30 fps through Mp4VideoEncoder driven by a FrameBuilder,
 * then reads the MP4 back with JCodec. The tests check that exactly one finish is reported, that
 * the temp file is gone and that there are 11 frames. They cover three cases: the default
 * environment, a shadowed muxer that throws mid-stream or at finish, and an unwritable path. A
 * cancel made while holding the encoder's lock must report nothing.
 */
package util.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class Mp4VideoEncoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each onFinish call adds its result, so a duplicate report would show as a second entry.
     */
    final List<Boolean> finishes = new ArrayList<>();

    /** A 64x64 encoder of 300 ms of blue at 30 fps. */
    Mp4VideoEncoder encoder(String path) {
        // The frame bitmap is 64x64, the rate is 30 fps, and the bitrate argument is 64 * 64 * 10
        // = 40960.
        Mp4VideoEncoder encoder = new Mp4VideoEncoder(path, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 30, 64 * 64 * 10);
        encoder.setListener(new PlaybackListener() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(boolean success) {
                finishes.add(success);
            }
        });
        FrameBuilder builder = new FrameBuilder();
        builder.setEncoder(encoder);
        // Builder and encoder refer to each other: the builder draws into the encoder, and the
        // encoder steps the builder's timeline.
        encoder.setTimeline(builder);
        builder.addClip(new FrameBuilderTest.Fill(Color.BLUE, 300));
        return encoder;
    }

    /** Runs the main looper while the encoder thread works, until a report and a while after. */
    void awaitFinish() throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s. Each round runs the main looper, so listener
        // calls posted there get delivered.
        for (int i = 0; i < 300 && finishes.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra wait and idle let a late second report arrive, so the assertions can catch it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutACodecInputSurfaceTheFfmpegRetryWritesTheVideoAndReportsOnce() throws Exception {
        File out = new File(tmp.getRoot(), "out.mp4");
        encoder(out.getPath()).start();
        awaitFinish();
        assertEquals(Arrays.asList(true), finishes);
        // The temp file next to the output, named with ".tmp.mp4", must not remain.
        assertFalse(new File(out.getPath() + ".tmp.mp4").exists());

        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out));
        Picture first = grab.getNativeFrame();
        assertEquals(64, first.getWidth());
        // Blue: chroma U well above and V below the middle (JCodec keeps them minus 128).
        assertTrue(first.getPlaneData(1)[0] > 60);
        assertTrue(first.getPlaneData(2)[0] < -10);
        // Decodes the frames to a count: 11 frames cover the 300 ms at 30 fps.
        assertEquals(11, frames(out));
    }

    /** Frames at 0 to 330 ms; the one at 363 ends the timeline. */
    static int frames(File video) throws Exception {
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        int frames = 0;
        while (grab.getNativeFrame() != null)
            frames++;
        return frames;
    }

    /** A codec that dies at its sixth frame, or at its finish after the timeline's end. */
    @Implements(MuxerEncoderSurface.class)
    public static class DyingMuxer {
        /**
         * Static because the test sets it before the encoder builds the shadowed muxer, and every
         * instance reads it.
         */
        static boolean atFinish;
        /**
         * Counted for each muxer instance, from zero.
         */
        int frames;

        @Implementation
        protected void __constructor__(String path, int width, int height, int bitrate, int frameRate) {
        }

        @Implementation
        protected Canvas lockCanvas() {
            // No canvas is handed out.
            return null;
        }

        @Implementation
        protected void writeFrame(long presentationTimeUs, int durationUs) {
            // The pre-increment makes the sixth call throw, and when atFinish is set no write
            // fails.
            if (!atFinish && ++frames == 6)
                throw new IllegalStateException("codec died");
        }

        @Implementation
        protected void finish() {
            // Fails only in the second run, after all frames were written.
            if (atFinish)
                throw new IllegalStateException("codec died");
        }

        @Implementation
        protected void release() {
        }
    }

    @Test
    @Config(shadows = DyingMuxer.class)
    public void theFfmpegRetryAfterAMuxerFailureWritesTheWholeVideo() throws Exception {
        // The first pass makes the muxer die mid-stream, the second at its finish, and both must
        // still produce a full video.
        for (boolean atFinish : new boolean[]{false, true}) {
            DyingMuxer.atFinish = atFinish;
            finishes.clear();
            // Separate outputs, false.mp4 and true.mp4, so the second run cannot read the first
            // run's file.
            File out = new File(tmp.getRoot(), atFinish + ".mp4");
            encoder(out.getPath()).start();
            awaitFinish();
            assertEquals(Arrays.asList(true), finishes);
            assertEquals(11, frames(out));
        }
    }

    @Test
    public void aFailureOfBothWaysIsReportedOnceAndACancelNotAtAll() throws Exception {
        // The missing directory is never created, so writing to this path fails.
        String unwritable = new File(tmp.getRoot(), "missing/out.mp4").getPath();
        encoder(unwritable).start();
        awaitFinish();
        assertEquals(Arrays.asList(false), finishes);

        finishes.clear();
        Mp4VideoEncoder cancelled = encoder(unwritable);
        // Holding the encoder's lock, the cancel comes before its thread can report the failure.
        synchronized (cancelled) {
            cancelled.start();
            cancelled.stop(false);
        }
        // A fixed wait and an idle give any report from the encoder thread time to arrive before
        // checking that there was none.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, finishes.size());
        assertFalse(cancelled.isRunning());
    }
}
