/*
 * Contract for the preview player: it takes stickers, an animation index, a clip duration and an
 * export size, receives activity results, and offers play, pause, toggle, release and position
 * queries.
 */
package util.photovideo.main;

import android.content.Intent;

import java.util.List;

public interface PlaybackControl {

    void setStickers(List<StickerInfo> stickers);

    void setAnimation(int index);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void startExport(int size);
    void setClipDuration(int clipDurationMs);

    void play();

    void togglePlayback();

    void pause();

    void release();

    int getCurrentPosition();

    boolean isPlaying();

    int getDuration();
}
