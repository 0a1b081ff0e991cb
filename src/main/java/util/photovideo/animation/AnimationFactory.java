/*
 * Maps the integer type constants to Animation subclasses and returns a fresh instance on every
 * call. getAll lists one of each type in constant order, and random picks among the transition
 * types.
 */
package util.photovideo.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationFactory {

    /**
     * The constants run from 0 to 6 without gaps, which random relies on when it scales
     * Math.random by RANDOM.
     */
    public static final int SLIDE = 0;
    public static final int DYNAMIC = 1;
    public static final int STRIP = 2;
    public static final int CIRCLE = 3;
    public static final int ZOOM = 4;
    public static final int PUSH = 5;
    public static final int RANDOM = 6;

    static public List<Animation> getAll() {
        List<Animation> ret = new ArrayList<Animation>();
        ret.add(create(SLIDE));
        ret.add(create(DYNAMIC));
        ret.add(create(STRIP));
        ret.add(create(CIRCLE));
        ret.add(create(ZOOM));
        ret.add(create(PUSH));
        ret.add(create(RANDOM));
        return ret;
    }

    /**
     * Each call returns a new instance, so duration and selection state are never shared between
     * callers.
     */
    static public Animation create(int type) {
        switch (type) {
            case SLIDE:
                return new SlideAnimation();
            case DYNAMIC:
                return new DynamicAnimation();
            case STRIP:
                return new StripAnimation();
            case CIRCLE:
                return new CircleAnimation();
            case ZOOM:
                return new ZoomAnimation();
            case PUSH:
                return new PushAnimation();
            case RANDOM:
                return new RandomAnimation();
        }
        // Any value outside 0 to 6 falls through the switch and yields null.
        return null;
    }

    static public Animation random() {
        // The bound RANDOM leaves out RANDOM itself, whose build returns null.
        int r = (int) (Math.random() * RANDOM); // picks from SLIDE to PUSH, never RANDOM
        return create(r);
    }

}
