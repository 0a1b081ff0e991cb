package util.photovideo.main;

import android.content.Intent;

import java.util.List;

/**
 * Sticker preview playback with times in ms and start/end limits.
 */
public interface PlaybackControl {

    void setItems(List<StickerInfo> items);

    void seekTo(int position);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setStartTime(int position);
    void setEndTime(int position);

    void play();

    void pause();

    void rewind();

    void reset();

    int getCurrentPosition();

    boolean isPlaying();

    int getDuration();
}
