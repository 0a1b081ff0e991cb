/*
 * Base for transitions: each subclass builds a clip of effects from one bitmap source to another,
 * and splits the duration (2000 ms unless set) into a transition part and a still part.
 */
package util.photovideo.animation;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

/**
 * 
 * An Animation contains code describing how to create a sequence of
 * effects mapping between two bitmaps.
 * 
 */
public abstract class Animation {

    private int duration = 2000;
    private boolean selected;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes 66% of the duration up to 5000 ms, so 2000 gives 1320; any longer duration is capped
     * at 5000.
     */
    protected int getInDuration() {
        return duration <= 5000 ? (int) (duration * .66) : 5000;
    }

    /**
     * Pairs with getInDuration: 2000 gives 660 and 8000 gives 3000, so the two parts sum to the
     * whole or slightly less after truncation.
     */
    protected int getOutDuration() {
        return duration > 5000 ? duration - 5000 : (int) (duration * .33);
    }

    public abstract int getIconRes();

    public abstract int getNameRes();

    public abstract ClipItem build(BitmapSource from, BitmapSource to);

}
