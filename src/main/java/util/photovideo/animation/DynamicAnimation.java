/*
 * Transition where `to` pans 60 pixels into place alongside a randomly chosen ShapeReveal of
 * `from` that shrinks from full to nothing. Both run in one parallel group, followed by a still of
 * `to` for the out duration.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;
import util.photovideo.animation.ShapeReveal.ShapeType;

public class DynamicAnimation extends Animation {

	@Override
	public int getIconRes() {
		return R.drawable.dynamic;
	}

	@Override
	public int getNameRes() {
		return R.string.animation_dynamic;
	}

	@Override
	public ClipItem build(BitmapSource from, BitmapSource to) {
		SequentialGroup seqGroup = new SequentialGroup();
		ParallelGroup parGroup = new ParallelGroup();

		// Pan
		MotionEffect panAni = new MotionEffect(to);
		int panOffset = 60;
		int x = 0;
		int y = 0;
		// Same four-way choice of starting offset as the other pan transitions: the axis comes
		// from one coin flip and the sign from another.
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
		panAni.setDuration(getInDuration());
		parGroup.add(panAni);
		
		// Shape
		ShapeReveal shape = new ShapeReveal(from);
		// Math.random() is below 1, so the index stays in 0 to 7; every draw hits one of the eight
		// cases and all shape types are equally likely.
		switch ((int) (Math.random() * 8)) {
		case 0:
			shape.setShapeType(ShapeType.Left);
			break;
		case 1:
			shape.setShapeType(ShapeType.Top);
			break;
		case 2:
			shape.setShapeType(ShapeType.LeftTop);
			break;
		case 3:
			shape.setShapeType(ShapeType.RightTop);
			break;
		case 4:
			shape.setShapeType(ShapeType.CenterToLeft);
			break;
		case 5:
			shape.setShapeType(ShapeType.CenterToTop);
			break;
		case 6:
			shape.setShapeType(ShapeType.CenterToLeftTop);
			break;
		case 7:
			shape.setShapeType(ShapeType.CenterToRightTop);
			break;
		}
		// Ratios 1 to 0 make the shape cover its full extent at the start and vanish at the end.
		shape.setRatios(1, 0);
		shape.setDuration(getInDuration());
		parGroup.add(shape);

		// The parallel group lasts as long as its longer item, and here both items get the in
		// duration.
		seqGroup.add(parGroup);

		PaintedBitmapEffect still = new PaintedBitmapEffect(to);
		still.setDuration(getOutDuration());
		seqGroup.add(still);
		return seqGroup;
	}

}
