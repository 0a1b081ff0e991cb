/*
 * Supplies the icon and name for the random entry in the animation list; its build yields no clip
 * and returns null.
 */
package util.photovideo.animation;

import com.photomusicvideotools.videomaker.R;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;

public class RandomAnimation extends Animation {

	@Override
	public int getIconRes() {
		return R.drawable.random;
	}

	@Override
	public int getNameRes() {
		return R.string.animation_random;
	}

	@Override
	public ClipItem build(BitmapSource from, BitmapSource to) {
		return null;
	}

}
