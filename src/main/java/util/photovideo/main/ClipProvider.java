/*
 * Contract for turning a list of photos into clip items, optionally with an animation or a clip
 * duration, and for reading the built list back.
 */
package util.photovideo.main;

import java.util.List;

import util.photovideo.animation.Animation;
import util.photovideo.pickphoto.Photo;
import util.photovideo.ClipItem;

public interface ClipProvider {
    List<ClipItem> getClips();

    void buildRandomClips(List<Photo> photoList);

    void rebuildClips(List<Photo> photoList, int duration);

    void buildClips(final Animation animation, List<Photo> items);

    ClipItem createClip(Animation animation, List<Photo> items);
}
