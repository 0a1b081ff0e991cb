/*
 * Builds a transition clip in two steps. First, for the in-duration, the incoming bitmap slides 60
 * pixels into place while the outgoing one fades from opaque to transparent. Then the incoming
 * bitmap holds still for the out-duration.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

public class ZoomAnimation extends Animation {
    @Override
    public int getIconRes() {
        return R.drawable.fade;
    }

    @Override
    public int getNameRes() {
        return R.string.animation_fade;
    }

    @Override
    public ClipItem build(BitmapSource from, BitmapSource to) {
        SequentialGroup group = new SequentialGroup();

        ParallelGroup parallelGroup = new ParallelGroup();

        MotionEffect moveIn = new MotionEffect(to);
        // Each coin flip below yields 0 or 1. The first picks horizontal (60,0) over vertical
        // (0,60), and the second negates the offset, giving (60,0), (-60,0), (0,60) or (0,-60).
        int x = 0;
        int y = 60;
        if ((int)(Math.random()*2) == 0) {
            x = 60;
            y = 0;
        }
        if ((int)(Math.random()*2) == 0) {
            if (x > 0)
                x = -x;
            if (y > 0)
                y = -y;
        }
        moveIn.addPixelTranslate(x, y, 0, 0);
        moveIn.setDuration(getInDuration());
        parallelGroup.add(moveIn);

        MotionEffect fadeOut = new MotionEffect(from);
        fadeOut.addAlphaFade(1.0f, 0.0f);
        fadeOut.setDuration(getInDuration());
        parallelGroup.add(fadeOut);
        group.add(parallelGroup);

        PaintedBitmapEffect still = new PaintedBitmapEffect(to);
        still.setDuration(getOutDuration());
        group.add(still);

        return group;
    }
}
