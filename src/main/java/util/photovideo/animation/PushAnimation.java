/*
 * Transition where `to` and `from` slide together by one full width along a random axis and
 * direction, with `to` moving into place as `from` moves out, then a still of `to`.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

public class PushAnimation extends Animation {

	@Override
	public int getIconRes() {
		return R.drawable.push;
	}

	@Override
	public int getNameRes() {
		return R.string.animation_push;
	}

	@Override
	public ClipItem build(BitmapSource from, BitmapSource to) {
		SequentialGroup seqGroup = new SequentialGroup();

		float x = 0;
		float y = 0;
		// Either x or y becomes 1 and may then be negated, giving four directions; x = 1, for
		// example, starts `to` one width to the right.
		if ((int) (Math.random() * 2) == 0) {
			x = 1;
		} else {
			y = 1;
		}
		if ((int) (Math.random() * 2) == 0) {
			if (x > 0) {
				x = -x;
			}
			if (y > 0) {
				y = -y;
			}
		}

		ParallelGroup parGroup = new ParallelGroup();
		MotionEffect moveIn = new MotionEffect(to);
		moveIn.addFloatTranslate(x, y, 0, 0);
		moveIn.setDuration(getInDuration());
		parGroup.add(moveIn);
		MotionEffect moveOut = new MotionEffect(from);
		// Ending at the negated offset makes `from` travel the same way as `to`, so the two stay
		// exactly one width apart and move as one.
		moveOut.addFloatTranslate(0, 0, -x, -y);
		moveOut.setDuration(getInDuration());
		parGroup.add(moveOut);
		seqGroup.add(parGroup);
		
		PaintedBitmapEffect still = new PaintedBitmapEffect(to);
		still.setDuration(getOutDuration());
		seqGroup.add(still);

		return seqGroup;
	}

}
