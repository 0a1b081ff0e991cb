/*
 * Implements RecordController by holding one picked MediaItem and one RecordPlayer built from its
 * path. A media item arrives either through onActivityResult (request code 100, RESULT_OK) or
 * through setMedia. Both paths report the item's name to the host and release the previous player
 * before creating a new one; a null item frees the player and tells the host the record was
 * cleared. The host's play button visibility decides whether playback loops on completion. play,
 * pause and stop do nothing until a player exists.
 */
package util.photovideo.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import util.media.MediaItem;
import util.record.ProgressListener;
import util.record.RecordPlayer;

public class RecordManager implements RecordController {

    private RecordHost host;
    private MediaItem media;
    /**
     * Null until a media item is loaded and again after release(); every control method checks it
     * before use.
     */
    private RecordPlayer player;

    public RecordManager(RecordHost host) {
        this.host = host;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 100 returns the picked media under "intent_media"; null media frees
            // the player and clears the record in the host.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The media field is overwritten before the null check, so a null extra also
                    // clears what getMedia returns.
                    media = (MediaItem) data.getSerializableExtra("intent_media");
                    if (media != null) {
                        host.onRecordLoaded(media.getName());
                        // Releasing first keeps at most one player alive when a new record
                        // replaces the old one.
                        release();
                        player = new RecordPlayer(media.getPath());
                        player.setListener(new ProgressListener() {
                            @Override
                            public void onComplete() {
                                // On completion the player restarts only while the host reports
                                // the play button GONE, giving looping playback in that state.
                                if (host.getPlayButtonVisibility() == View.GONE) {
                                    player.play();
                                }
                            }
                        });
                    } else {
                        release();
                        host.onRecordCleared();
                    }
                }
                break;
        }
    }

    @Override
    public void play() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        // Pausing first then stopping; a null player makes both a no-op.
        pause();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            // Nulling the field turns later play, pause and stop calls into no-ops until another
            // media item is loaded.
            player = null;
        }
    }

    @Override
    public MediaItem getMedia() {
        return media;
    }

    @Override
    public void setMedia(MediaItem media) {
        // Same loading steps as the request-code-100 branch of onActivityResult, but called
        // directly with the item.
        this.media = media;
        if (media != null) {
            host.onRecordLoaded(media.getName());
            release();
            player = new RecordPlayer(media.getPath());
            player.setListener(new ProgressListener() {
                @Override
                public void onComplete() {
                    if (host.getPlayButtonVisibility() == View.GONE) {
                        player.play();
                    }
                }
            });
        } else {
            release();
            host.onRecordCleared();
        }
    }
}
