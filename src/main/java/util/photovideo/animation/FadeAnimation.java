/*
 * Fades `from` from full to zero opacity over a fixed 500 ms, ignoring `to` and the configured
 * duration; it has no icon or name resource, and getAll does not list it.
 */
package util.photovideo.animation;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

public class FadeAnimation extends Animation {

    public FadeAnimation() {
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public int getNameRes() {
        return 0;
    }

    @Override
    public ClipItem build(BitmapSource from, BitmapSource to) {
        final MotionEffect in = new MotionEffect(from);
        in.setDuration(500);
        in.addAlphaFade(1, 0);

        return in;
    }

}
