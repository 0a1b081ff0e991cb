/*
 * Runs one scenario through both editor panels, using EditorDriver's helpers to drive the editor.
 * Each test adds three stickers, removes the middle one by tapping it, selects the last row and
 * narrows its range, then asks the panel's controller, reached by reflection, for its list of
 * infos. The shared helpers check the row container and the preview layer side by side, so a row
 * or sticker left behind shows up as a count mismatch. The infos are built for a 20000 ms video,
 * with 360 px on screen and 720 px in the video.
 */
package util.photovideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static util.TestMedia.idle;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.photomusicvideotools.videomaker.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import util.utils.RangeSeekBar;

/**
 * StickerController (text) and StickerManager (emoji) keep row i paired with sticker i through
 * deletes, and turn a row's percent range into ms of the video.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPairingTest extends EditorDriver {

    /** Deletes the middle of three stickers, taps the last row, narrows its range. */
    private float[] deleteMiddleAndNarrowLast(LinearLayout rows, ViewGroup layer) {
        assertEquals(3, rows.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView middle = (StickerView) layer.getChildAt(1);
        StickerView last = (StickerView) layer.getChildAt(2);
        // A tap at (2, 2) on the middle sticker removes it, and the counts after it show that its
        // row went too.
        tap(middle, 2, 2);
        assertEquals(2, rows.getChildCount());
        assertEquals(2, layer.getChildCount());

        // Clicking the second remaining row must activate the last sticker, not the first one,
        // which shows the pairing shifted down after the delete.
        rows.getChildAt(1).findViewById(R.id.item_text_view).performClick();
        assertTrue(rows.getChildAt(1).isSelected() && last.isActive());
        assertFalse(rows.getChildAt(0).isSelected() || first.isActive());

        RangeSeekBar bar = (RangeSeekBar) rows.getChildAt(1).findViewById(R.id.item_sticker_range_seek_bar);
        // The first drag goes from x 0 to a quarter of the width, the second from the full width
        // to half, so both ends of the range move inward from 0 and 100.
        drag(bar, 0, bar.getWidth() / 4f);
        drag(bar, bar.getWidth(), bar.getWidth() / 2f);
        return bar.getCurrentRange();
    }

    /**
     * Percents become ms as (int) (20000 * p / 100); for example, a start of 25.0 gives 5000 ms.
     * The untouched first sticker keeps the whole 0 to 20000.
     */
    private void checkInfos(List<StickerInfo> infos, ViewGroup layer, float[] range) {
        assertEquals(2, infos.size());
        assertEquals(0, infos.get(0).getStartMs());
        assertEquals(20000, infos.get(0).getEndMs());
        assertEquals((int) (20000 * range[0] / 100), infos.get(1).getStartMs());
        assertEquals((int) (20000 * range[1] / 100), infos.get(1).getEndMs());
        assertTrue(range[0] > 0 && range[1] < 100);
        StickerView last = (StickerView) layer.getChildAt(1);
        assertEquals(last.getText(), infos.get(1).getText());
        // 360 px on screen become 720 in the video.
        Rect rect = last.getStickerRect();
        // A delta of 1 px allows for rounding when screen coordinates are doubled.
        assertEquals(rect.left * 2, infos.get(1).getLeft(), 1);
        assertEquals(rect.bottom * 2, infos.get(1).getBottom(), 1);
    }

    @Test
    public void textRowsPairWithTheirStickers() {
        pickPhotos(1);
        click("Text");
        for (String text : new String[]{"one", "two", "three"}) {
            editor.findViewById(R.id.text_add).performClick();
            answerDialog(text);
        }
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.text_container);
        float[] range = deleteMiddleAndNarrowLast(rows, editor.textPreviewLayout);
        StickerController controller = ReflectionHelpers.getField(editor, "textController");
        // Arguments are the video length in ms, then the widths on screen and in the video, which
        // gives the doubling that checkInfos expects.
        checkInfos(controller.buildStickerInfos(20000, 360, 720), editor.textPreviewLayout, range);
    }

    @Test
    public void emojiRowsPairWithTheirStickers() {
        pickPhotos(1);
        click("Sticker");
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.emoji_add).performClick();
            GridView emoji = (GridView) editor.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView();
            // Picks a different emoji for each of the three stickers, by its grid position.
            emoji.performItemClick(emoji.getChildAt(i), i, i);
            idle(0);
        }
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.emoji_container);
        float[] range = deleteMiddleAndNarrowLast(rows, editor.stickerPreviewLayout);
        // The emoji panel's controller lives in a field named stickerController and builds through
        // buildStickerItems, yet it returns the same StickerInfo list that checkInfos reads.
        StickerManager manager = ReflectionHelpers.getField(editor, "stickerController");
        checkInfos(manager.buildStickerItems(20000, 360, 720), editor.stickerPreviewLayout, range);
    }
}
