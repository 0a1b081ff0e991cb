/*
 * Builds the list of animated clips that the preview and the export play. There is one clip per
 * photo, going from that photo to the next, and the last wraps to the first. Bitmaps come from an
 * AppBitmapCache fed by a prefetcher over the photo paths given at construction. buildClips or
 * buildRandomClips choose the transitions and fill segments. rebuildClips reuses those transitions
 * with a new duration, so one of the first two must run before it.
 */
package util.photovideo.main;

import java.util.ArrayList;
import java.util.List;

import util.photovideo.AppBitmapCache;
import util.photovideo.BitmapPrefetcher;
import util.photovideo.BitmapSource;
import util.photovideo.animation.Animation;
import util.photovideo.animation.AnimationFactory;
import util.photovideo.pickphoto.Photo;
import util.photovideo.ClipItem;

public class TransitionPlanner implements ClipProvider {
    /**
     * One entry per segment, kept so rebuildClips can reuse each transition.
     */
    private List<Animation> transitions;
    private List<ClipItem> segments;
    private BitmapPrefetcher thumbnailLoader;
    private AppBitmapCache bitmapCache;

    public TransitionPlanner(List<Photo> photos) {
        // The cache capacity is fixed at 1920*1080 = 2,073,600 and does not depend on the heap.
        int memory = (1920 * 1080);
        bitmapCache = new AppBitmapCache(memory);
        transitions = new ArrayList<>();
        segments = new ArrayList<>();
        List<String> allPaths = new ArrayList<>();
        for (Photo photo : photos) {
            allPaths.add(photo.getPath());
        }
        // Prefetching covers the photos passed to this constructor, at 360 by 360.
        thumbnailLoader = new BitmapPrefetcher(allPaths, 360, 360);
        bitmapCache.setPrefetcher(thumbnailLoader);
    }

    @Override
    public List<ClipItem> getClips() {
        // Returns the live list, not a copy, so a later build changes what callers already hold.
        return segments;
    }

    @Override
    public void buildClips(Animation animation, List<Photo> photos) {
        int count = photos.size();
        transitions.clear();
        segments.clear();
        for (int i = 0; i < count; i++) {
            // The last photo pairs with the first. With 3 photos the pairs are 0→1, 1→2 and 2→0; a
            // single photo pairs with itself, and an empty list gives no segments.
            int nextIndex = i == count - 1 ? 0 : (i + 1);
            Photo top = photos.get(i);
            Photo bottom = photos.get(nextIndex);

            BitmapSource topSource = bitmapCache.getSource(top.getPath());
            BitmapSource botSource = bitmapCache.getSource(bottom.getPath());
            // The same Animation instance is shared by every segment. setDuration in rebuildClips
            // therefore changes all of them together.
            transitions.add(animation);
            ClipItem segment = animation.build(topSource, botSource);
            segments.add(segment);
        }
    }

    @Override
    public ClipItem createClip(Animation animation, List<Photo> photos) {
        // With no photos both sources stay null. With one photo only the first source is set.
        BitmapSource topSource = null, botSource = null;
        if (photos.size() > 0) {
            Photo top = photos.get(0);
            topSource = bitmapCache.getSource(top.getPath());
        }
        if (photos.size() > 1) {
            Photo bottom = photos.get(1);
            botSource = bitmapCache.getSource(bottom.getPath());
        }
        return animation.build(topSource, botSource);
    }


    @Override
    public void buildRandomClips(List<Photo> photos) {
        int count = photos.size();
        transitions.clear();
        segments.clear();
        for (int i = 0; i < count; i++) {
            int nextIndex = i == count - 1 ? 0 : (i + 1);
            Photo top = photos.get(i);
            Photo bottom = photos.get(nextIndex);

            BitmapSource topSource = bitmapCache.getSource(top.getPath());
            BitmapSource botSource = bitmapCache.getSource(bottom.getPath());
            // Each segment draws its own random transition.
            Animation transition = AnimationFactory.random();
            transitions.add(transition);
            ClipItem segment = transition.build(topSource, botSource);
            segments.add(segment);
        }
    }

    @Override
    public void rebuildClips(List<Photo> photos, int duration) {
        // transitions is not cleared, so the chosen transitions survive the rebuild.
        segments.clear();
        int count = photos.size();
        for (int i = 0; i < count; i++) {
            int nextIndex = i == count - 1 ? 0 : (i + 1);
            Photo top = photos.get(i);
            Photo bottom = photos.get(nextIndex);

            BitmapSource topSource = bitmapCache.getSource(top.getPath());
            BitmapSource botSource = bitmapCache.getSource(bottom.getPath());
            Animation transition = transitions.get(i);
            // In the shared case this sets the same duration on one instance, once per segment.
            transition.setDuration(duration);
            ClipItem segment = transition.build(topSource, botSource);
            segments.add(segment);
        }
    }
}
