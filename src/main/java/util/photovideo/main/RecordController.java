/*
 * Contract for the background record: it holds one media item, takes activity results, and plays,
 * pauses, stops and releases it.
 */
package util.photovideo.main;

import android.content.Intent;

import util.media.MediaItem;

public interface RecordController {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void play();
    void pause();

    void stop();

    void release();

    MediaItem getMedia();

    void setMedia(MediaItem media);
}
