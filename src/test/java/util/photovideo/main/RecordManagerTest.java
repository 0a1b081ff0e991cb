/*
 * Drives RecordManager with the test itself as its RecordHost. onRecordLoaded stores the picked
 * name, onRecordCleared counts clears, and getPlayButtonVisibility returns whatever the test puts
 * in state. A pick arrives either through onActivityResult, with the item under intent_media, or
 * directly through setMedia. player() reaches the inner MediaPlayer by reflection so its
 * Robolectric shadow state can be checked. Together the tests check that looping follows the
 * host's reported state, and that replacing, clearing, stopping or releasing a pick ends the old
 * player.
 */
package util.photovideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.TestMedia.idle;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import util.TestMedia;
import util.media.MediaItem;
import util.standin.MediaStandIns;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest implements RecordHost {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String loaded;
    /**
     * Counts clear callbacks, so the loop in the empty-pick test can compare it with its pass
     * number.
     */
    private int cleared;
    /**
     * Read back by the manager as the play button's visibility; the loop test switches it between
     * 8 and 0.
     */
    private int state;
    private MediaItem song;
    /**
     * Built at field initialisation, and JUnit makes a new instance for each test, so every test
     * gets a fresh manager bound to this host.
     */
    private RecordManager manager = new RecordManager(this);

    @Override
    public void onRecordLoaded(String name) {
        loaded = name;
    }

    @Override
    public void onRecordCleared() {
        cleared++;
    }

    @Override
    public int getPlayButtonVisibility() {
        return state;
    }

    @Before
    public void setUp() throws Exception {
        song = new MediaItem("Song", TestMedia.mp3(tmp.getRoot(), "song").getPath(), 0);
        MediaStandIns.register(tmp.getRoot());
    }

    /**
     * Reads the manager's private player field, then that object's own player field. Returns null
     * when the manager holds no player, which lets tests assert that stop or release dropped it.
     */
    private MediaPlayer player() {
        Object recordPlayer = ReflectionHelpers.getField(manager, "player");
        return recordPlayer == null ? null : (MediaPlayer) ReflectionHelpers.getField(recordPlayer, "player");
    }

    @Test
    public void loadedMusicPlaysAndLoopsOnlyWhilePlaying() {
        // A RESULT_OK carrying the item under intent_media loads it and reports its name to the
        // host.
        manager.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("intent_media", song));
        assertEquals("Song", loaded);
        assertSame(song, manager.getMedia());
        manager.play();
        MediaPlayer player = player();
        assertTrue(player.isPlaying());
        int duration = player.getDuration();
        assertTrue(duration > 0);

        // State 8 is the host playing: the music starts over at its end.
        state = 8;
        // Waiting 50 ms past the track's duration lets its end pass while the host reports 8.
        idle(duration + 50);
        assertTrue(player.isPlaying());
        state = 0;
        idle(duration + 50);
        // With state 0 the end is not looped, so the shadow stays in completed playback.
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(player).getState());

        // A new pick frees the old player.
        manager.setMedia(song);
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void emptyPickClearsAndOtherResultsAreIgnored() {
        // A cancelled result loads nothing, even though its intent carries an item.
        manager.onActivityResult(100, Activity.RESULT_CANCELED, new Intent().putExtra("intent_media", song));
        assertNull(loaded);
        // Either way of clearing the pick frees the playing player.
        for (int clear = 1; clear <= 2; clear++) {
            manager.setMedia(song);
            manager.play();
            MediaPlayer player = player();
            // Pass 1 clears with an OK result whose intent has no item, and pass 2 with
            // setMedia(null). Either way cleared rises to the pass number and the player from that
            // pass is ended.
            if (clear == 1)
                manager.onActivityResult(100, Activity.RESULT_OK, new Intent());
            else
                manager.setMedia(null);
            assertEquals(clear, cleared);
            assertEquals(State.END, shadowOf(player).getState());
        }
        assertNull(manager.getMedia());

        manager.setMedia(song);
        manager.play();
        manager.stop();
        // After stop, player() finds no MediaPlayer left to reach.
        assertNull(player());
        manager.release();
        // Nothing is left to play.
        manager.play();
        // The manager's own field is checked here, to show that play after release built no new
        // player.
        assertNull(ReflectionHelpers.getField(manager, "player"));
    }
}
