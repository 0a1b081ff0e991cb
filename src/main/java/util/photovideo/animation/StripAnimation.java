/*
 * Transition where `to` pans 60 pixels into place while six strips of `from` shrink to nothing in
 * one random direction, then a still of `to`.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;
import util.photovideo.animation.StripReveal.StripDirection;

public class StripAnimation extends Animation {

	@Override
	public int getIconRes() {
		return R.drawable.strip;
	}

	@Override
	public int getNameRes() {
		return R.string.animation_strip;
	}

	@Override
	public ClipItem build(BitmapSource from, BitmapSource to) {
		SequentialGroup seqGroup = new SequentialGroup();

		// Translate
		MotionEffect panAni = new MotionEffect(to);
		int panOffset = 60;
		int x = 0;
		int y = 0;
		// The axis and the sign come from two coin flips, giving a starting offset of ±60 on one
		// axis.
		if ((int) (Math.random() * 2) == 0) {
			x = panOffset;
		} else {
			y = panOffset;
		}
		if ((int) (Math.random() * 2) == 0) {
			if (x > 0) {
				x = -x;
			}
			if (y > 0) {
				y = -y;
			}
		}
		panAni.addPixelTranslate(x, y, 0, 0);
		
		// The pan is the first child and the reveal the second; StripTransition's setters reach
		// the reveal at index 1.
		StripTransition stripTransition = new StripTransition(panAni, from, 6);
		stripTransition.setRatios(1, 0);
		// StripTransition's setDuration applies the in duration to the pan and the reveal alike,
		// and calling it after setRatios changes neither ratio.
		stripTransition.setDuration(getInDuration());
		// Index 0 to 3 covers each case once, so every direction is equally likely.
		switch ((int) (Math.random() * 4)) {
		case 0:
			stripTransition.setDirection(StripDirection.ToLeft);
			break;
		case 1:
			stripTransition.setDirection(StripDirection.ToTop);
			break;
		case 2:
			stripTransition.setDirection(StripDirection.ToRight);
			break;
		case 3:
			stripTransition.setDirection(StripDirection.ToBottom);
			break;
		}
		seqGroup.add(stripTransition);
		
		PaintedBitmapEffect still = new PaintedBitmapEffect(to);
		still.setDuration(getOutDuration());
		seqGroup.add(still);
		return seqGroup;
	}

}
