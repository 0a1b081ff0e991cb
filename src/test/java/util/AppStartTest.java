/*
 * Checks the editor's first screen under Robolectric: the photo chooser shows, the preview is
 * hidden, the transition strip holds seven items with only the last bordered, three menu tabs
 * answer with a toast, and the music tab swaps panels.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.photomusicvideotools.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.photovideo.main.PhotoVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void editorOpensWithChoosePromptAndSevenTransitionsRandomSelected() {
        PhotoVideoActivity activity = Robolectric.buildActivity(PhotoVideoActivity.class).setup().get();
        // Runs tasks the activity posted during setup before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_photo_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_layout).getVisibility());
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.animation_list);
        // The strip is measured and laid out by hand at 2000 by 300 px so it creates item views
        // that getChildAt can reach.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 300);
        assertEquals(7, strip.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            View border = strip.getChildAt(i).findViewById(R.id.border);
            assertEquals("item " + i, i == 6 ? View.VISIBLE : View.GONE, border.getVisibility());
        }

        // Sticker, text and period tabs need photos first.
        for (int id : new int[]{R.id.sticker_menu, R.id.text_menu, R.id.period_menu}) {
            // Clears earlier toasts so the text checked comes from this click.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please choose photos first", ShadowToast.getTextOfLatestToast());
        }
        // The rejected taps leave the animation panel open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_layout).getVisibility());
        activity.findViewById(R.id.music_menu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.animation_layout).getVisibility());
    }
}
