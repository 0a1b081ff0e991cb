package util.photovideo.main;

import java.util.List;

import util.photovideo.animation.Animation;
import util.photovideo.pickphoto.Photo;
import util.photovideo.ClipItem;

/**
 * Builds and holds the clip list from picked photos with an animation.
 */
public interface ClipProvider {
    List<ClipItem> getClips();

    void setPhotos(List<Photo> photoList);

    void insertPhotos(List<Photo> photoList, int clipPosition);

    void addClip(final Animation animation, List<Photo> items);

    ClipItem createClip(Animation animation, List<Photo> items);
}
