/*
 * Runs one activity under Robolectric as a manual probe: it reads its targets from system
 * properties, builds the activity through its lifecycle, pumps the main looper so posted work
 * lands, then draws the window's root view into a bitmap and walks the same view tree for texts.
 */
package util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import util.standin.MediaStandIns;

/**
 * The start: `mvn -q test -Dtest=AppLauncher -Dactivity=<class> -Dmedia=<folder>` registers the
 * media-store and media-player stand-ins with the folder's files, opens the activity on a
 * phone-sized screen, writes target/screens/<Activity>.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Without -Dactivity the editor activity opens.
        String name = System.getProperty("activity", "util.photovideo.main.PhotoVideoActivity");
        String media = System.getProperty("media", "");
        // An empty or missing -Dmedia skips registration, so the activity sees no media files.
        if (!media.isEmpty()) {
            MediaStandIns.register(new File(media));
        }
        // asSubclass throws ClassCastException when the named class is not an Activity, and
        // forName fails on an unknown name.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        controller.windowFocusChanged(true);
        // Images load on background threads in real time; their results come through the looper.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms give background loads about a second of wall time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = controller.get().getWindow().getDecorView();
        // The bitmap takes the laid-out root size; a 411dp width at xxhdpi's factor of 3 gives
        // 1233 px.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
