/*
 * Transition where `to` pans 60 pixels into place while a circle filled with `from` shrinks from
 * half the width to nothing, followed by a still of `to`.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

public class CircleAnimation extends Animation {

	@Override
	public int getIconRes() {
		return R.drawable.circle;
	}

	@Override
	public int getNameRes() {
		return R.string.animation_circle;
	}

	@Override
	public ClipItem build(BitmapSource from, BitmapSource to) {
		SequentialGroup effectList = new SequentialGroup();
		
		// Translate
		MotionEffect panAni = new MotionEffect(to);
		int panOffset = 60;
		int x = 0;
		int y = 0;
		// One coin flip chooses the axis and a second chooses the sign, giving one of four
		// starting offsets: (60,0), (-60,0), (0,60) or (0,-60).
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
		
		// Add circle to panning
		CircleTransition circle = new CircleTransition(panAni, from);
		// CircleTransition applies this duration to both the pan and the reveal.
		circle.setDuration(getInDuration());
		circle.setRange(1, 0);
		effectList.add(circle);
		
		// Add still
		PaintedBitmapEffect still = new PaintedBitmapEffect(to);
		still.setDuration(getOutDuration());
		effectList.add(still);

		return effectList;
	}

}
