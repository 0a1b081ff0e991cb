package util.photovideo.animation;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import util.photovideo.ClipItem;

/**
 * Base class for all groups (parallel and sequential)
 * 
 */
public abstract class EffectGroup extends ClipItem {

	private ArrayList<ClipItem> effects;

	public EffectGroup() {
		effects = new ArrayList<ClipItem>();
	}

	public List<ClipItem> getEffects() {
		return effects;
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);
		// Children share the group's output bitmap so they all draw onto the same frame.
		for (ClipItem ci : effects) {
			ci.setBitmap(bitmap);
		}
	}

	public EffectGroup add(ClipItem effect) {
		effects.add(effect);
		return this;
	}

	// A group draws nothing itself; its items are driven through seek
	@Override
	protected void update(float progress) {
	}

	@Override
	public void reset() {
		super.reset();
		// Resetting children lets each reload its cached source bitmap on the next run.
		for (ClipItem ci : effects) {
			ci.reset();
		}
	}

}
