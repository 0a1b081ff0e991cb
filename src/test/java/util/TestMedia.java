/*
 * Helpers for tests: they write small image and audio files into a folder, search a view tree for
 * a visible text, send a touch to a view, and move the main looper's clock forward so delayed work
 * runs.
 */
package util;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Files for the media-store stand-in, and finding, touching and running what a user sees. */
public class TestMedia {

    /** A small PNG dir/name.png, modified at the given time (the store's date_added). */
    public static File png(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A copy of the bundled default.mp3 as dir/name.mp3. */
    public static File mp3(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name + ".mp3");
        // The path is relative to the working directory, so this only finds the asset when tests
        // run from the module root.
        try (InputStream in = Files.newInputStream(new File("src/main/assets/default.mp3").toPath())) {
            // REPLACE_EXISTING lets a second call with the same name overwrite the file instead of
            // failing.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The visible view showing exactly this text, or null. */
    public static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order, so the first match depth-first wins.
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; x and y are in the view's own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
