/*
 * Opens RecordActivity under Robolectric with two shadow cameras, back as id 0 and front as id 1,
 * and performs the steps a phone would. preview() creates the GL view's surface and calls the
 * renderer's onSurfaceCreated, and recordWith() makes the encoder-ready report by hand. The tests
 * cover the screen each kind of launch opens, camera opening and switching, the filter panel and
 * back handling, and fallback from a busy camera. They also cover how a recording ends: by stop,
 * by the music's countdown, or through the 20 KB size check that decides whether the file is
 * merged and opened in VideoPlayActivity. The static controller and readyAt carry state from the
 * helpers to the test bodies.
 */
package util.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.TestMedia.idle;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

import util.TestMedia;
import util.ffmpeg.MediaApi;
import util.media.MediaItem;
import util.media.VideoPlayActivity;
import util.standin.MediaStandIns;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Camera ids as registered in cameras(); the activity opens FRONT first.
     */
    static final int BACK = 0, FRONT = 1;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void cameras() {
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Controller of the most recently opened activity, kept so a test can drive its lifecycle, as
     * the countdown test does with its second recording.
     */
    static ActivityController<RecordActivity> controller;

    static RecordActivity open(Intent intent) {
        // setup() runs create, start and resume; the controller is stored before the activity is
        // returned.
        return (controller = Robolectric.buildActivity(RecordActivity.class, intent)).setup().get();
    }

    static RecordActivity open(MediaItem item) {
        // The item travels under the extra key MediaModel.
        return open(new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("MediaModel", item));
    }

    static RecordCameraView cameraView(RecordActivity activity) {
        // The camera view is the first child of record_container.
        return (RecordCameraView) ((ViewGroup) activity.findViewById(R.id.record_container)).getChildAt(0);
    }

    /** What a phone does once the view is shown: the surface comes, then the GL thread's texture. */
    static RecordCameraView preview(RecordActivity activity) {
        RecordCameraView view = cameraView(activity);
        view.glView.surfaceCreated(view.glView.getHolder());
        GLRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated(null, null);
        idle(0);
        return view;
    }

    static int shown(RecordActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Uptime at which recordWith reported the encoder ready; the countdown test measures its
     * deadlines from it.
     */
    static long readyAt;

    /**
     * Records with the item until the recorder reports its encoder running, at readyAt (as no GL
     * thread runs here, the report is made for it).
     */
    static RecordActivity recordWith(MediaItem item) {
        // Animations off, as a device may have them: a running animation would move the clock.
        ValueAnimator.setDurationScale(0);
        RecordActivity activity = open(item);
        RecordCameraView view = preview(activity);
        activity.findViewById(R.id.record_button).performClick();
        // Taken just before onReadyToRecord, so deadlines count from the moment recording is
        // reported ready.
        readyAt = SystemClock.uptimeMillis();
        view.onReadyToRecord();
        return activity;
    }

    static void idleTo(long time) {
        // Advances by whatever gap remains to an absolute uptime, so deadlines such as readyAt +
        // ms + 10 hold however far the clock has already moved.
        idle(time - SystemClock.uptimeMillis());
    }

    @After
    public void animationsOn() {
        // Restores the scale that recordWith set to 0, so later tests run animations at normal
        // length.
        ValueAnimator.setDurationScale(1);
    }

    @Test
    public void opensFromLauncherFromLaunchWithTitleAndFromLaunchFilterWithPanel() throws Exception {
        // Where no recording can be made, the screen says so and closes.
        File blocked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp");
        // A plain file named temp in the external cache folder leaves no room there for a folder
        // of that name.
        assertTrue(blocked.createNewFile());
        assertTrue(open((Intent) null).isFinishing());
        assertEquals("Please check your sd card, and grant us permission ", ShadowToast.getTextOfLatestToast());
        // Removed again so the later opens in this test can go ahead.
        blocked.delete();

        // A launcher intent brings an empty title, a visible record button and no filter panel.
        RecordActivity launcher = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("", ((TextView) launcher.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, shown(launcher, R.id.record_button));
        assertEquals(View.GONE, shown(launcher, R.id.filter_select));

        File song = TestMedia.mp3(tmp.getRoot(), "song");
        // launch starts the screen with the item, and the item's name becomes the title.
        RecordActivity.launch(launcher, new MediaItem("My song", song.getPath(), 0));
        RecordActivity withMedia = open(shadowOf(launcher).getNextStartedActivity());
        assertEquals("My song", ((TextView) withMedia.findViewById(R.id.title)).getText().toString());

        RecordActivity.launchFilter(launcher);
        RecordActivity filter = open(shadowOf(launcher).getNextStartedActivity());
        // The panel's visibility is checked only after 100 ms have passed.
        idle(100);
        assertEquals(View.VISIBLE, shown(filter, R.id.filter_select));
        assertEquals(View.INVISIBLE, shown(filter, R.id.record_button));
    }

    @Test
    public void cameraOpensWhenSurfaceIsCreatedAndSwitchFlipsFrontAndBack() {
        // Only the surface is created here, without the renderer, and that alone opens a camera.
        RecordActivity activity = open((Intent) null);
        RecordCameraView view = cameraView(activity);
        view.glView.surfaceCreated(view.glView.getHolder());
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        Camera front = ((CameraManager) ReflectionHelpers.getField(view, "camera")).getCamera();

        // The first switch goes to the back camera and the second to the front, each opened once
        // the surface is recreated.
        for (int facing : new int[]{BACK, FRONT}) {
            activity.findViewById(R.id.camera_switch).performClick();
            // On a phone the surface goes with the hidden view and comes back with the shown one.
            view.glView.surfaceDestroyed(view.glView.getHolder());
            view.glView.surfaceCreated(view.glView.getHolder());
            assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
        }
        // The front camera from the first open has been released by the switches.
        assertTrue(shadowOf(front).isReleased());
    }

    @Test
    public void filterTapSelectsItAndClosesPanelAndBackClosesPanelFirst() {
        RecordActivity activity = open((Intent) null);
        RecordCameraView view = preview(activity);
        activity.findViewById(R.id.filter_switch).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.filter_select));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filter_container);
        // The list needs a measured size before its rows exist to be found by text.
        layout(list);
        TestMedia.byText(list, "Sepia").performClick();
        assertEquals(View.GONE, shown(activity, R.id.filter_select));
        GLRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        // The chosen filter is held in the renderer's filter field.
        assertEquals("Sepia", ((FilterType) ReflectionHelpers.getField(renderer, "filter")).getName());
        // Laid out again so the rebound rows show the new choice: Normal has no background, and
        // Sepia has R.color.selected.
        layout(list);
        assertEquals(0, background(TestMedia.byText(list, "Normal")));
        assertEquals(activity.getResources().getColor(R.color.selected), background(TestMedia.byText(list, "Sepia")));

        activity.findViewById(R.id.filter_switch).performClick();
        // The first back press only closes the reopened panel; the second finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, shown(activity, R.id.filter_select));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A phone's front camera held by another app. */
    @Implements(Camera.class)
    public static class BusyFrontCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Only the front id throws; any other id opens normally through ShadowCamera.
            if (id == FRONT)
                throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }
    }

    @Test
    @Config(shadows = BusyFrontCamera.class)
    public void aBusyCameraGivesWayToTheOtherOne() {
        RecordActivity activity = open((Intent) null);
        RecordCameraView view = preview(activity);
        // After the front camera throws, the back one is opened, the preview still reports ready
        // and the record button shows.
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(view.isPreviewReady());
        assertEquals(View.VISIBLE, shown(activity, R.id.record_button));
    }

    /** A phone's encoder answers the end of its input surface with the end of its output. */
    @Implements(MediaCodec.class)
    public static class SurfaceEndingCodec extends ShadowMediaCodec {
        @RealObject
        MediaCodec codec;

        @Implementation
        protected void signalEndOfInputStream() {
            // Waits without limit (-1) for an input buffer, then queues it empty and flagged end
            // of stream, so the output side sees the end.
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Test
    @Config(shadows = SurfaceEndingCodec.class)
    public void stopWithoutAMediaItemFinishesTheMicrophoneTrackAndReportsTheRecording() throws Exception {
        RecordActivity activity = open((Intent) null);
        RecordCameraView view = preview(activity);
        activity.findViewById(R.id.record_button).performClick();
        // The GL thread's next frame starts the encoder, which records the microphone too.
        ((GLRenderer) ReflectionHelpers.getField(view, "renderer")).onDrawFrame(null);
        // Stop is pressed after a frame has started the encoder.
        activity.findViewById(R.id.record_stop).performClick();
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round, until the
        // wait overlay is gone.
        for (int i = 0; i < 250 && shown(activity, R.id.wait_container) == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(View.INVISIBLE, shown(activity, R.id.wait_container));
        // Robolectric's codecs put out no samples: a file far under 20 KB.
        assertEquals("Record failed", ShadowToast.getTextOfLatestToast());
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
    }

    static int background(View view) {
        // A view without a background counts as 0; otherwise its background is read as a
        // ColorDrawable and its color returned.
        return view.getBackground() == null ? 0 : ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void recordAndStopReportsAFailureWhenNoFrameWasRecorded() {
        RecordActivity activity = open((Intent) null);
        RecordCameraView view = preview(activity);
        assertEquals(View.VISIBLE, shown(activity, R.id.record_button));

        activity.findViewById(R.id.record_button).performClick();
        assertTrue(view.isRecording());
        // While recording, the stop button shows and the camera switch is hidden.
        assertEquals(View.VISIBLE, shown(activity, R.id.record_stop));
        assertEquals(View.INVISIBLE, shown(activity, R.id.camera_switch));

        activity.findViewById(R.id.record_stop).performClick();
        assertFalse(view.isRecording());
        // Stopping shows the wait overlay until the result has been handled.
        assertEquals(View.VISIBLE, shown(activity, R.id.wait_container));
        // Without a GL thread no frame reached the recorder, so nothing was recorded.
        idle(0);
        assertEquals("Record failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, shown(activity, R.id.wait_container));
        // After the failure the screen is ready to record again.
        assertEquals(View.VISIBLE, shown(activity, R.id.record_button));
    }

    @Test
    public void countdownOfTheMediaAudioStopsTheRecording() throws Exception {
        MediaStandIns.register(tmp.getRoot());
        File song = TestMedia.mp3(tmp.getRoot(), "song");
        // The music's length in ms, read from the file; every deadline below is derived from it.
        long ms = (long) (new MediaApi().getAudioInfo(song.getPath()).getDuration() * 1000);
        // The item's own duration gives way to the audio's.
        MediaItem item = new MediaItem("song", song.getPath(), 1000);
        RecordActivity activity = recordWith(item);
        assertEquals(View.VISIBLE, shown(activity, R.id.progress));
        // One ms before the audio's end the recording is still running.
        idleTo(readyAt + ms - 1);
        assertEquals(View.VISIBLE, shown(activity, R.id.record_stop));
        // The countdown starts once the music plays, which the stand-in prepares in 10 ms.
        idleTo(readyAt + ms + 10);
        // The progress view is gone and the camera view no longer records.
        assertEquals(View.GONE, shown(activity, R.id.progress));
        assertFalse(cameraView(activity).isRecording());

        // A screen left while recording stops the music, and the countdown no longer runs.
        activity = recordWith(item);
        idle(100);
        // Reaches the MediaPlayer inside the activity's musicPlayer field.
        MediaPlayer music = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "musicPlayer"), "player");
        assertTrue(music.isPlaying());
        controller.pause().stop().destroy();
        assertFalse(music.isPlaying());
        // Idling past the point where the countdown would have fired leaves the wait overlay
        // hidden, so no stop ran after destroy.
        idleTo(readyAt + ms + 10);
        assertEquals(View.INVISIBLE, shown(activity, R.id.wait_container));
    }

    @Test
    public void onlyARecordingOver20KbIsMergedAndOpenedInThePlayer() throws Exception {
        RecordActivity activity = open((Intent) null);
        preview(activity);
        // The recorder's output path, read from the activity so the test can set the file's size
        // itself.
        File out = new File((String) ReflectionHelpers.getField(activity, "outputPath"));

        // Two rounds, exactly 20 KB and then one byte more; only the second may be merged.
        for (int size : new int[]{20 * 1024, 20 * 1024 + 1}) {
            activity.findViewById(R.id.record_button).performClick();
            activity.findViewById(R.id.record_stop).performClick();
            try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
                // setLength truncates or extends the file to exactly size bytes.
                file.setLength(size);
            }
            ShadowToast.reset();
            // The recorder's report: the file is finished.
            activity.onRecordDone(true);
            idle(0);
            if (size == 20 * 1024) {
                // The first round fails at the size check, which the toast shows.
                assertEquals("Record failed", ShadowToast.getTextOfLatestToast());
            }
        }
        Intent player = null;
        // Merging runs off the main thread, so the test polls for about 5 s for the started player
        // activity.
        for (int i = 0; i < 250 && player == null; i++) {
            Thread.sleep(20);
            idle(0);
            player = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(player);
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        // The file passed under intent_path keeps 20481 bytes, so it is the second round's
        // recording, saved unchanged.
        assertEquals(20 * 1024 + 1, new File(player.getStringExtra("intent_path")).length());
        assertEquals("Saved in videos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Exactly one activity was started, for the second round.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
