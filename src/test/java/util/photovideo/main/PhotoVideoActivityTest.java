package util.photovideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.TestMedia.idle;
import static util.TestMedia.touch;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import com.photomusicvideotools.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import util.AddMusicActivity;
import util.media.VideoPlayActivity;
import util.utils.RangeSeekBar;

/**
 * Drives the editor through the EditorDriver helpers. Several steps wait on real worker threads
 * and move the looper clock by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoActivityTest extends EditorDriver {

    @Test
    public void editorShowsThePicksAndTheirTotalTimeAndAddAppendsMore() {
        pickPhotos(2);
        assertEquals(View.GONE, editor.findViewById(R.id.choose_photo_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.preview_layout).getVisibility());
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.photo_layout);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Two picks at the default 2 s a photo give 2 × 2 = 4 s.
        click("Period");
        assertEquals("Total: 4s", ((TextView) editor.findViewById(R.id.total_time)).getText().toString());

        // The playing presenter gives way to the new one: its music is freed.
        editor.findViewById(R.id.preview_record).performClick();
        // This reaches the MediaPlayer by reflection through the fields playback, player and
        // player. Renaming any of them breaks this test.
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.getRecorder(), "playback"), "player");
        MediaPlayer music = ReflectionHelpers.getField(player, "player");
        assertTrue(music.isPlaying());
        pickPhotos("Add", 1);
        // END is the state a MediaPlayer reaches once it is released.
        assertEquals(State.END, shadowOf(music).getState());
        assertEquals(3, strip.getAdapter().getItemCount());
        // The preview plays three clips of 1980 ms.
        assertEquals(3 * 1980, editor.getRecorder().getDuration());
        click("Period");
        // The total still counts whole periods, 3 × 2 s = 6 s, though each clip lasts 1980 ms.
        assertEquals("Total: 6s", ((TextView) editor.findViewById(R.id.total_time)).getText().toString());
    }

    @Test
    public void musicPickShowsItsNameAndAnUnreadablePickFailsOnlyTheMerge() throws Exception {
        pickPhotos(1);
        // Pick 1 is the unreadable "broken" file and pick 2 a playable one. The music picker is
        // opened anew each round.
        for (int pick : new int[]{1, 2}) {
            click("Music");
            click("Pick music");
            IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
            // 100 is the request code for the music result, the same code RecordManagerTest
            // passes.
            assertEquals(100, request.requestCode);
            AddMusicActivity music = Robolectric.buildActivity(AddMusicActivity.class, request.intent).setup().get();
            idle(0);
            ListView list = music.getListView();
            // Sorted by title, whatever the case.
            assertEquals("apple", list.getItemAtPosition(0));
            assertEquals("broken", list.getItemAtPosition(1));
            assertEquals("Zebra", list.getItemAtPosition(2));
            list.performItemClick(list.getChildAt(pick), pick, pick);
            // Hands the picker's result to the editor as the framework would when the picker
            // returns.
            shadowOf(editor).receiveResult(request.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
            idle(0);
            assertEquals(list.getItemAtPosition(pick), ((TextView) editor.findViewById(R.id.song_name)).getText().toString());
            if (pick == 1) {
                // The preview plays on without the music; the merge can't read it.
                assertFalse(editor.isFinishing());
                // Cleared so the check after Record sees only what Record started.
                shadowOf(editor).clearNextStartedActivities();
                click("Record");
                String failed = "Video create failed, please try later.";
                // Waits at most 1200 rounds of 50 ms, about a minute of real time. Each round also
                // runs the looper 50 ms so the worker's toast gets posted.
                for (int i = 0; i < 1200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                    Thread.sleep(50);
                    idle(50);
                }
                assertEquals(failed, ShadowToast.getTextOfLatestToast());
                // A failed merge opens no player.
                assertNull(shadowOf(editor).getNextStartedActivity());
            }
        }
    }

    /** Edits a sticker by a tap, hides it while playing before its range, then deletes it. */
    void editHideAndDelete(LinearLayout rows, int pauseId, int playId, int replayId) throws InterruptedException {
        // Emoji rows pair with the sticker layer and text rows with the text layer. Only the first
        // child is used, so exactly one sticker is expected.
        StickerView sticker = (StickerView) (rows.getId() == R.id.emoji_container
                ? editor.stickerPreviewLayout : editor.textPreviewLayout).getChildAt(0);
        // A tap at the center edits the sticker; a tap at (2, 2), in the corner, deletes it.
        tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        answerDialog("Edited");
        assertEquals("Edited", sticker.getText());
        assertEquals("Edited", ((TextView) rows.getChildAt(0).findViewById(R.id.item_text_view)).getText().toString());

        RangeSeekBar bar = (RangeSeekBar) rows.getChildAt(0).findViewById(R.id.item_sticker_range_seek_bar);
        // The left thumb moves from 0 to half way, so the range starts mid video and the sticker
        // must hide at the start.
        drag(bar, 0, bar.getWidth() / 2f);
        // The panel's Pause and Play do what they show, whatever a tap on the preview did between.
        View previewPlay = editor.findViewById(R.id.play_button);
        editor.findViewById(pauseId).performClick();
        assertEquals(View.VISIBLE, previewPlay.getVisibility());
        editor.findViewById(R.id.preview_record).performClick();
        editor.findViewById(playId).performClick();
        assertEquals(View.GONE, previewPlay.getVisibility());
        // The visibility ticks come from a Timer thread in real time.
        for (int i = 0; i < 100 && sticker.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(20);
        }
        // The loop above polls for at most 100 × 20 ms, 2 s of real time.
        assertEquals(View.INVISIBLE, sticker.getVisibility());

        tap(sticker, 2, 2);
        assertEquals(0, rows.getChildCount());
        assertNull(sticker.getParent());
        // With no rows left, the replay button hides.
        assertEquals(View.GONE, editor.findViewById(replayId).getVisibility());
    }

    @Test
    public void emojiStickerIsAddedEditedHiddenOutsideItsRangeAndDeleted() throws InterruptedException {
        pickPhotos(2);
        click("Sticker");
        editor.findViewById(R.id.emoji_add).performClick();
        GridView emoji = (GridView) editor.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView();
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        idle(0);
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.emoji_container);
        assertEquals(1, rows.getChildCount());
        assertEquals(1, editor.stickerPreviewLayout.getChildCount());
        // The emoji grid closes after a pick.
        assertEquals(View.GONE, editor.findViewById(R.id.emojicons).getVisibility());

        // The bottom-right handle, turned a quarter about the sticker's center, turns it a quarter.
        StickerView sticker = (StickerView) editor.stickerPreviewLayout.getChildAt(0);
        // dx and dy put the finger 2 px inside the bottom-right corner. The move goes to (dx, dy)
        // turned 90° clockwise on screen, e.g. on a 100 px square from (98, 98) to (2, 98).
        float cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f, dx = cx - 2, dy = cy - 2;
        touch(sticker, MotionEvent.ACTION_DOWN, cx + dx, cy + dy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx - dy, cy + dx);
        // Turned, the view sees the finger back at its first point.
        touch(sticker, MotionEvent.ACTION_UP, cx + dx, cy + dy);
        // Half a degree of error is allowed.
        assertEquals(90, sticker.getRotation(), 0.5);
        editHideAndDelete(rows, R.id.emoji_pause, R.id.emoji_play, R.id.emoji_replay);
    }

    @Test
    public void textStickerIsAddedEditedHiddenOutsideItsRangeAndDeleted() throws InterruptedException {
        pickPhotos(2);
        click("Text");
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.text_container);
        editor.findViewById(R.id.text_add).performClick();
        // Empty text adds no row.
        answerDialog("");
        assertEquals(0, rows.getChildCount());
        editor.findViewById(R.id.text_add).performClick();
        answerDialog("Hello");
        assertEquals(1, rows.getChildCount());
        assertEquals("Hello", ((StickerView) editor.textPreviewLayout.getChildAt(0)).getText());
        editHideAndDelete(rows, R.id.text_pause, R.id.text_play, R.id.text_replay);
    }

    @Test
    public void recordEncodesMergesTheMusicAndOpensThePlayer() throws Exception {
        click("Record");
        // Without photos, Record only shows a toast.
        assertEquals("Please choose photos first", ShadowToast.getTextOfLatestToast());

        pickPhotos(2);
        shadowOf(editor).clearNextStartedActivities();
        click("Record");
        // The encoder and the merge run on their own threads and report through the looper.
        boolean progressShown = false;
        // 1200 rounds of 50 ms bound the wait to about a minute.
        Intent player = null;
        for (int i = 0; i < 1200 && (player = shadowOf(editor).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            idle(50);
            // Sampled every round, since the dialog may be gone before the player starts.
            progressShown |= ShadowDialog.getLatestDialog() instanceof RecordCompleteDialog;
        }
        assertTrue(progressShown);
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        // The 360x360 slideshow with the default music as its sound track.
        MP4Demuxer video = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(player.getStringExtra("intent_path"))));
        // Only the height is checked.
        assertEquals(360, video.getVideoTrack().getMeta().getVideoCodecMeta().getSize().getHeight());
        assertEquals(1, video.getAudioTracks().size());
    }
}
