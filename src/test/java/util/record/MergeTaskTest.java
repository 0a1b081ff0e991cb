/*
 * Checks the merge that turns a recorded video and an optional music item into a file in the app's
 * video folder. Inputs are small H.264 clips built with jcodec and an mp3 from TestMedia. The
 * merge runs on the worker thread: drainWorker waits for it, and only idling the main looper then
 * delivers the result, either to a VideoExporter's RecordObserver or to the MergeCallback here.
 * The callback records what it gets in calls. The tests cover music cut to the video, music kept
 * whole, no music, a missing input and a cancelled task.
 */
package util.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.AppApplication;
import util.BackgroundThreadHelper;
import util.TestMedia;
import util.ffmpeg.MediaApi;
import util.media.MediaItem;
import util.photovideo.main.RecordObserver;
import util.photovideo.main.VideoExporter;

@RunWith(RobolectricTestRunner.class)
public class MergeTaskTest {
    final File temp = FileStorage.getTempDirectory(null);
    final File videos = new File(FileStorage.getVideoDir(AppApplication.getInstance()));
    /**
     * Each callback adds one entry: source, error, result, tag, and at index 4 whether it ran on
     * the main looper.
     */
    final List<Object[]> calls = new ArrayList<>();

    final MergeCallback callback = new MergeCallback() {
        @Override
        public void onMergeFinished(MediaSource source, Exception error, RecordResult result, String tag) {
            calls.add(new Object[]{source, error, result, tag, Looper.myLooper() == Looper.getMainLooper()});
        }
    };

    /** A 32x32 H.264 MP4 of the given frames at 25 fps (40 ms a frame). */
    public static File video(File dir, int frames) throws IOException {
        // The file name holds the frame count, so clips of different lengths can share one folder.
        File file = new File(dir, "in" + frames + ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        for (int i = 0; i < frames; i++) {
            Picture picture = Picture.create(32, 32, ColorSpace.RGB);
            // Each frame is filled with its own byte value, so no two frames are identical.
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 4));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return file;
    }

    /** Waits until the worker thread has run what was posted before, without running the main looper. */
    static void drainWorker() throws InterruptedException {
        // The latch is counted down by a task posted behind earlier worker work, and the 30 s
        // bound makes a stuck worker fail the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        BackgroundThreadHelper.postToWorker(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    static MP4Demuxer demux(String path) throws IOException {
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(path)));
    }

    @Test
    public void exportPutsTheMusicCutToTheVideoIntoASavedVideo() throws Exception {
        File input = video(temp, 5);
        File music = TestMedia.mp3(temp, "music");
        final List<RecordResult> states = new ArrayList<>();
        RecordObserver observer = new RecordObserver() {
            @Override
            public void onExportFinished(boolean success, RecordResult result) {
                assertTrue(success);
                states.add(result);
            }

            @Override
            public void onExportStarted() {
            }
        };
        RecordResult encoded = new RecordResult();
        encoded.setPath(input.getPath());
        new VideoExporter(observer).export(new MediaItem("music", music.getPath(), 0), encoded);
        // The merge runs on the worker; its result is seen only after the main looper is idled as
        // well.
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, states.size());
        String saved = states.get(0).getPath();
        assertEquals(videos, new File(saved).getParentFile());
        // The slideshow encoded for the merge is gone from the temp folder.
        assertFalse(input.exists());
        MP4Demuxer demuxer = demux(saved);
        // 5 frames at 25 fps make 0.2 s, the length the music is cut to below.
        assertEquals(5, demuxer.getVideoTrack().getMeta().getTotalFrames());
        DemuxerTrackMeta audio = demuxer.getAudioTracks().get(0).getMeta();
        // Raw 16-bit samples at the music's 22.05 kHz.
        assertEquals("sowt", ((AbstractMP4DemuxerTrack) demuxer.getAudioTracks().get(0)).getFourcc());
        // The sample rate is checked on the first audio track of the saved file.
        assertEquals(22050, audio.getAudioCodecMeta().getSampleRate());
        // The 2 s music is cut to the 0.2 s of the video.
        assertEquals(0.2, audio.getTotalDuration(), 0.001);
    }

    @Test
    public void musicShorterThanTheVideoIsKeptWhole() throws Exception {
        // 60 frames at 25 fps make a 2.4 s video, longer than the music.
        File input = video(temp, 60);
        File music = TestMedia.mp3(temp, "music");
        MergeTask task = new MergeTask();
        task.setCallback(callback);
        // As RecordActivity builds it with a media item.
        task.addProcessor(new VideoProcessor());
        task.addProcessor(new AudioProcessor());
        // The last argument to start is the tag passed back to onMergeFinished; here it is the
        // music path.
        task.setEncoder(new VideoEncoder()).start(new RecordResult(input.getPath(), new MediaItem("m", music.getPath(), 0)), music.getPath());
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertNull(calls.get(0)[1]);
        MP4Demuxer demuxer = demux(((RecordResult) calls.get(0)[2]).getPath());
        assertEquals(2.4, demuxer.getVideoTrack().getMeta().getTotalDuration(), 0.001);
        // The expected length is read from the music file itself, not fixed in the test.
        double musicLength = new MediaApi().getAudioInfo(music.getPath()).getDuration();
        assertEquals(musicLength, demuxer.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.001);
        // The cut music's temp samples are gone.
        assertEquals(0, temp.list((dir, name) -> name.endsWith(".pcm")).length);
    }

    @Test
    public void withoutMusicTheVideoIsSavedAsItIs() throws Exception {
        File input = video(temp, 3);
        MergeTask task = new MergeTask();
        task.setCallback(callback);
        VideoEncoder encoder = new VideoEncoder();
        // With no processors and no media item the encoder alone is the source, and the saved file
        // must match the input byte for byte.
        task.setEncoder(encoder).start(new RecordResult(input.getPath(), null), null);
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertSame(encoder, calls.get(0)[0]);
        assertNull(calls.get(0)[1]);
        File saved = new File(((RecordResult) calls.get(0)[2]).getPath());
        assertEquals(videos, saved.getParentFile());
        assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aMissingVideoFailsAtTheFirstStepOnTheMainThread() throws Exception {
        File music = TestMedia.mp3(temp, "music");
        MergeTask task = new MergeTask();
        task.setCallback(callback);
        VideoProcessor first = new VideoProcessor();
        task.addProcessor(first).addProcessor(new AudioProcessor());
        // gone.mp4 is never created, so the first processor fails when it opens it.
        task.setEncoder(new VideoEncoder()).start(new RecordResult(new File(temp, "gone.mp4").getPath(), new MediaItem("m", music.getPath(), 0)), "tag");
        drainWorker();
        // The failure is not reported from the worker: calls stays empty until the main looper
        // runs.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        Object[] call = calls.get(0);
        // Index 0 is the failing step, so the first processor is reported and the audio one never
        // ran; index 4 shows delivery on the main thread.
        assertSame(first, call[0]);
        assertTrue(((Exception) call[1]).getCause() instanceof FileNotFoundException);
        assertEquals("tag", call[3]);
        assertEquals(true, call[4]);
        // File.list returns null when the folder does not exist, so null and empty both mean
        // nothing was saved.
        String[] saved = videos.list();
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void aCancelledMergeDoesNotCallBack() throws Exception {
        File input = video(temp, 3);
        MergeTask task = new MergeTask();
        task.setCallback(callback);
        task.setEncoder(new VideoEncoder()).start(new RecordResult(input.getPath(), null), null);
        // Cancelled straight after start and before the main looper is idled, so no result may be
        // delivered afterwards.
        task.cancel();
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.isEmpty());
    }
}
