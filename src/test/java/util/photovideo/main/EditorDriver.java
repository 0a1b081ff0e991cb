/*
 * Base class for editor tests. Before each test it writes three PNGs and three MP3 files under a
 * temporary root, registers that root with MediaStandIns and builds PhotoVideoActivity with window
 * focus. Its helpers click by visible text, run the photo picker and return its result, and send
 * taps, drags and sticker-dialog answers. Each helper idles the looper afterwards, except drag, so
 * the next step sees settled UI.
 */
package util.photovideo.main;

import static org.robolectric.Shadows.shadowOf;
import static util.TestMedia.byText;
import static util.TestMedia.idle;
import static util.TestMedia.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.photomusicvideotools.videomaker.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import util.TestMedia;
import util.photovideo.pickphoto.PhotoChooseActivity;
import util.standin.MediaStandIns;

/** Opens the editor on a media folder and drives it as a user would. */
public abstract class EditorDriver {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can run the pause, stop and destroy steps.
     */
    ActivityController<PhotoVideoActivity> controller;
    PhotoVideoActivity editor;

    @Before
    public void setUp() throws Exception {
        File root = tmp.getRoot();
        // Three photos p0 to p2 in a Camera folder. The third argument grows with i, giving
        // 1,000,000, 2,000,000 and 3,000,000.
        for (int i = 0; i < 3; i++)
            TestMedia.png(new File(root, "Camera"), "p" + i, 1_000_000L * (i + 1));
        // Two MP3 names that differ in letter case.
        TestMedia.mp3(new File(root, "Music"), "Zebra");
        TestMedia.mp3(new File(root, "Music"), "apple");
        // Listed among the audio like a phone's store does, though no decoder reads it.
        Files.write(new File(root, "Music/broken.mp3").toPath(), "not audio".getBytes());
        // Registered before the activity is built, because setup already runs its creation.
        MediaStandIns.register(root);
        controller = Robolectric.buildActivity(PhotoVideoActivity.class).setup();
        // Gives the window focus, which the activity receives only through this call.
        controller.windowFocusChanged(true);
        editor = controller.get();
        // Runs the tasks posted during setup.
        idle(0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Finds the view by its text anywhere in the editor window, clicks it, runs the posted tasks
     * and returns the view.
     */
    View click(String text) {
        View view = byText(editor.getWindow().getDecorView(), text);
        view.performClick();
        idle(0);
        return view;
    }

    void pickPhotos(int count) {
        pickPhotos("Choose photos", count);
    }

    /** Opens the picker by the view with this text, picks the newest photos of the first album and hands them back. */
    void pickPhotos(String opener, int count) {
        click(opener);
        // The opener started the picker for a result, and the shadow holds that request.
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<PhotoChooseActivity> picker = Robolectric.buildActivity(PhotoChooseActivity.class, request.intent).setup();
        idle(0);
        GridView grid = (GridView) picker.get().findViewById(R.id.grid);
        // Clicks the first count cells of the grid in order, passing each position as its id.
        for (int i = 0; i < count; i++)
            grid.performItemClick(grid.getChildAt(i), i, i);
        byText(picker.get().getWindow().getDecorView(), "Save").performClick();
        // Delivers the picker's result code and intent to the editor as if the picker had
        // finished.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // The picker is destroyed before the idle so it cannot post further work.
        picker.pause().stop().destroy();
        idle(0);
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Past the double-tap wait, when a single tap is confirmed.
        idle(400);
    }

    /**
     * A single move event and no idle, so the caller decides when to run the posted work.
     */
    static void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, toX, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, toX, view.getHeight() / 2f);
    }

    static void answerDialog(String text) {
        // Takes the most recent dialog, which must be a StickerDialog, and types the text into its
        // content field.
        StickerDialog dialog = (StickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        idle(0);
    }
}
