/*
 * Robolectric tests of the recording screen's rules: which controls each state shows, how camera
 * errors end the screen or switch cameras, how long the recording countdown runs, how the preview
 * views size themselves, and when a device turn requests a new orientation. Screens are opened and
 * driven through helpers shared from RecordActivityTest, and time is moved with idleTo to offsets
 * from readyAt. Each song given to the screen is an unreadable file that the shadow player still
 * plays for 60 s, so the countdown can come from the item's own duration or from the player.
 */
package util.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.record.RecordActivityTest.BACK;
import static util.record.RecordActivityTest.cameraView;
import static util.record.RecordActivityTest.idleTo;
import static util.record.RecordActivityTest.open;
import static util.record.RecordActivityTest.preview;
import static util.record.RecordActivityTest.readyAt;
import static util.record.RecordActivityTest.recordWith;
import static util.record.RecordActivityTest.shown;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.view.View;

import com.photomusicvideotools.videomaker.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import util.media.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The order of these ids is the order of the letters that controls() returns.
     */
    private static final int[] CONTROLS = {R.id.record_button, R.id.record_stop, R.id.camera_switch, R.id.filter_switch};

    private static String controls(RecordActivity activity) {
        StringBuilder s = new StringBuilder();
        for (int id : CONTROLS) {
            // Each control becomes one letter: V for visible, i for invisible, g for anything
            // else. For example "ViVV" means record shown, stop hidden, and both switches shown.
            s.append(shown(activity, id) == View.VISIBLE ? 'V' : shown(activity, id) == View.INVISIBLE ? 'i' : 'g');
        }
        return s.toString();
    }

    /**
     * ValueAnimator's duration scale is static and outlives a single test, so each test ends by
     * setting it back to 1.
     */
    @After
    public void animationsOn() {
        ValueAnimator.setDurationScale(1);
    }

    /** A song the media calls can't read, which the player still plays. */
    private MediaItem unreadableSong(long durationMs) throws Exception {
        // The temporary folder is deleted after each test, so each song file lasts only for its
        // test.
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[100]);
        // The shadow player is told this path lasts 60000 ms and prepares with no delay. The
        // item's own duration is set separately by durationMs, where 0 means unknown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new MediaItem("song", file.getPath(), durationMs);
    }

    @Test
    public void stateChangesShowTheControlsOfEachState() throws Exception {
        // Camera 0 faces front, so recordWith has a camera to open.
        RecordActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        RecordActivity activity = recordWith(unreadableSong(3000));
        // This state hides every control and cancels the running countdown.
        activity.onStateChanged(false, false);
        // Record, stop, switch, filter: all hidden, the panel too, and the countdown cancelled.
        assertEquals("iiii", controls(activity));
        assertEquals(View.INVISIBLE, shown(activity, R.id.filter_select));
        assertEquals(View.GONE, shown(activity, R.id.progress));
        // Because the countdown was cancelled, the recording is still running when the song's 3000
        // ms have passed.
        idleTo(readyAt + 3000);
        assertTrue(cameraView(activity).isRecording());
        // This state shows record, switch and filter and hides stop.
        activity.onStateChanged(true, false);
        assertEquals("ViVV", controls(activity));
        // This state shows only stop.
        activity.onStateChanged(false, true);
        assertEquals("iVii", controls(activity));
    }

    @Test
    public void cameraErrorsCloseTheScreenOrTryTheOtherCamera() {
        // No camera to open: the screen says so and closes.
        RecordActivity none = open((Intent) null);
        // No camera was added, so opening the preview fails.
        preview(none);
        assertEquals("Open camera failed, please try later", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        // A busy front camera: the back one is tried.
        RecordActivityTest.addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK);
        RecordActivity busy = open((Intent) null);
        // A busy error wraps the service's connect failure. The view is then given a new surface,
        // and creating that surface opens a camera again.
        busy.onCameraError(new CameraBusyException(new RuntimeException("Fail to connect to camera service")));
        RecordCameraView view = cameraView(busy);
        view.glView.surfaceCreated(view.glView.getHolder());
        // The camera opened after the error is the back one.
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertFalse(busy.isFinishing());
    }

    @Test
    public void countdownTakesTheItemDurationElseThePlayersFirstReport() throws Exception {
        RecordActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        RecordActivity byItem = recordWith(unreadableSong(3000));
        // With the item's 3000 ms, stop is still shown 1 ms before the end, and the recording has
        // stopped exactly at 3000.
        idleTo(readyAt + 2999);
        assertEquals(View.VISIBLE, shown(byItem, R.id.record_stop));
        idleTo(readyAt + 3000);
        assertFalse(cameraView(byItem).isRecording());

        // No duration known: the player's first report, the song's whole 60 s, is the countdown.
        RecordActivity byProgress = recordWith(unreadableSong(0));
        // The 60000 ms comes from the MediaInfo registered in unreadableSong.
        idleTo(readyAt + 59999);
        assertEquals(View.VISIBLE, shown(byProgress, R.id.record_stop));
        idleTo(readyAt + 60000);
        assertFalse(cameraView(byProgress).isRecording());
    }

    /**
     * Exact specs offer the view exactly width by height, as a parent of fixed size would.
     */
    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void previewViewsCoverTheAreaKeepingThePreviewShape() {
        CameraGLSurfaceView gl = new CameraGLSurfaceView(RuntimeEnvironment.getApplication());
        measure(gl, 1000, 800);
        // Width and height are packed as width*10000+height so one assert checks both; 1000x800
        // packs to 10000800. With no preview size set, the view takes the offered area.
        assertEquals(1000 * 10000 + 800, gl.getMeasuredWidth() * 10000 + gl.getMeasuredHeight());
        // Fitted to the width it is already taller than the area.
        gl.setPreviewSize(480, 640);
        measure(gl, 1000, 800);
        // 480x640 fitted to width 1000 gives a height of 1000*640/480 = 1333 after truncation.
        // That is above 800, so it is kept.
        assertEquals(1000 * 10000 + 1333, gl.getMeasuredWidth() * 10000 + gl.getMeasuredHeight());
        // Fitted to the width it would be too short, so it fits the height.
        gl.setPreviewSize(640, 480);
        measure(gl, 1000, 800);
        // 640x480 fitted to width 1000 would be 750 high, which is short of 800. So the height is
        // fixed at 800 and the width becomes 800*640/480 = 1066 after truncation.
        assertEquals(1066 * 10000 + 800, gl.getMeasuredWidth() * 10000 + gl.getMeasuredHeight());

        // The camera view keeps the offered size and lets its GL view grow past it: the portrait
        // camera's 640x480 preview stands as 480x640.
        RecordActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        RecordCameraView view = preview(open((Intent) null));
        measure(view, 1000, 800);
        // The camera view takes exactly the offered 1000x800, while its GL child takes the 480x640
        // shape from the case above.
        assertEquals(1000 * 10000 + 800, view.getMeasuredWidth() * 10000 + view.getMeasuredHeight());
        assertEquals(1000 * 10000 + 1333, view.glView.getMeasuredWidth() * 10000 + view.glView.getMeasuredHeight());
    }

    @Test
    public void deviceTurnsAskForPortraitOrLandscapeOnlyOnChange() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the screen is opened.
        shadowOf(sensors).addSensor(accelerometer);
        RecordActivity activity = open((Intent) null);

        // Gravity along the device's axes: right side up is turned 270 degrees.
        tilt(sensors, accelerometer, 9.8f, 0, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Resetting to UNSPECIFIED lets the next three tilts show whether any of them requests an
        // orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Left side up (90), upside down (180) and flat (unknown) tell nothing new.
        tilt(sensors, accelerometer, -9.8f, 0, 0);
        tilt(sensors, accelerometer, 0, -9.8f, 0);
        tilt(sensors, accelerometer, 0, 0, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        tilt(sensors, accelerometer, 0, 9.8f, 0);
        // Gravity along +y, the right way up, requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Sends one accelerometer event with the given gravity components to every listener registered
     * on the shadow sensor manager.
     */
    private static void tilt(SensorManager sensors, Sensor sensor, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }
}
