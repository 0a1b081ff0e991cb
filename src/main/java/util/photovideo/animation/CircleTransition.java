package util.photovideo.animation;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

/**
 * Runs the given item and a circle reveal of the other bitmap in parallel,
 * both with the same duration.
 */
public class CircleTransition extends ParallelGroup {

    public CircleTransition(ClipItem item, BitmapSource revealSource) {
        add(item);
        add(new CircleReveal(revealSource));
    }

    public CircleTransition setRange(float startRatio, float endRatio) {
        // Relies on the reveal being the second item added by the constructor; adding items
        // earlier would break this cast.
        CircleReveal r = (CircleReveal) getEffects().get(1);
        r.setRange(startRatio, endRatio);
        return this;
    }

    @Override
    public void setDuration(int milliseconds) {
        super.setDuration(milliseconds);
        for (ClipItem ci : getEffects()) {
            ci.setDuration(milliseconds);
        }
    }
}
