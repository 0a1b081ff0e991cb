package util.photovideo.main;

import android.app.Activity;
import android.content.Intent;

import util.media.MediaItem;
import util.record.ProgressListener;
import util.record.RecordPlayer;

/**
 * Owns one RecordPlayer per chosen media; a new one is built only after the previous one is
 * released.
 */
public class RecordManager implements RecordController {

    private RecordHost host;
    private MediaItem media;
    private RecordPlayer recorder;

    public RecordManager(RecordHost mHost) {
        this.host = mHost;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 100 returns the picked media under "intent_media"; null media frees
            // the player and clears the record in the host.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    media = (MediaItem) data.getSerializableExtra("intent_media");
                    if (media != null) {
                        host.onRecordLoaded(media.getName());
                        release();
                        recorder = new RecordPlayer(media.getPath());
                        recorder.setListener(new ProgressListener() {
                            @Override
                            public void onComplete() {
                                // On completion the player restarts only while the host reports
                                // state 8, giving looping playback in that state.
                                if (host.getState() == 8) {
                                    recorder.play();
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
        if (recorder != null) {
            recorder.play();
        }
    }

    @Override
    public void pause() {
        if (recorder != null) {
            recorder.pause();
        }
    }

    @Override
    public void stop() {
        // Pausing first then stopping; a null recorder makes both a no-op.
        pause();
        if (recorder != null) {
            recorder.stop();
        }
    }

    @Override
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public MediaItem getMedia() {
        return media;
    }

    @Override
    public void setMedia(MediaItem media) {
        this.media = media;
        if (media != null) {
            host.onRecordLoaded(media.getName());
            release();
            recorder = new RecordPlayer(media.getPath());
            recorder.setListener(new ProgressListener() {
                @Override
                public void onComplete() {
                    if (host.getState() == 8) {
                        recorder.play();
                    }
                }
            });
        } else {
            release();
            host.onRecordCleared();
        }
    }
}
