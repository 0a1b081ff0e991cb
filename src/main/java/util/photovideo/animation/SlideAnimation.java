/*
 * Transition where `from` slides off by one full width in a random direction while `to` stays in
 * place, then a still of `to` for the out duration.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

public class SlideAnimation extends Animation {

    public SlideAnimation() {
    }

    @Override
    public int getIconRes() {
        return R.drawable.slide;
    }

    @Override
    public int getNameRes() {
        return R.string.animation_slide;
    }

    @Override
    public ClipItem build(BitmapSource from, BitmapSource to) {
        SequentialGroup seqGroup = new SequentialGroup();

        ParallelGroup parGroup = new ParallelGroup();
        // moveIn gets no step, so it draws `to` untranslated and at the paint's default full
        // opacity for the in duration.
        MotionEffect moveIn = new MotionEffect(to);
        moveIn.setDuration(getInDuration());
        parGroup.add(moveIn);
        MotionEffect moveOut = new MotionEffect(from);
        moveOut.setDuration(getInDuration());
        // Math.random() * 4 gives 0 to 3, and each value has a case: left, up, right or down, with
        // the end offset measured in widths.
        switch ((int) (Math.random() * 4)) {
            case 0:
                moveOut.addFloatTranslate(0, 0, -1, 0);
                break;
            case 1:
                moveOut.addFloatTranslate(0, 0, 0, -1);
                break;
            case 2:
                moveOut.addFloatTranslate(0, 0, 1, 0);
                break;
            case 3:
                moveOut.addFloatTranslate(0, 0, 0, 1);
                break;
        }
        parGroup.add(moveOut);
        seqGroup.add(parGroup);

        PaintedBitmapEffect still = new PaintedBitmapEffect(to);
        still.setDuration(getOutDuration());
        seqGroup.add(still);
        return seqGroup;
    }
}
