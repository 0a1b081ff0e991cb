package util.photovideo.animation;

import util.photovideo.BitmapSource;
import util.photovideo.ClipItem;
import util.photovideo.animation.StripReveal.StripDirection;

/**
 * Runs the given item and a strip reveal of the other bitmap in parallel,
 * both with the same duration.
 */
public class StripTransition extends ParallelGroup {

	public StripTransition(ClipItem item, BitmapSource revealSource, int stripCount) {
		add(item);
		add(new StripReveal(revealSource, stripCount));
	}

	public StripTransition setDirection(StripDirection direction) {
		// Relies on the reveal being the second item added by the constructor.
		StripReveal r = (StripReveal) getEffects().get(1);
		r.setDirection(direction);
		return this;
	}
	
	public StripTransition setRatios(float startRatio, float endRatio) {
		StripReveal r = (StripReveal) getEffects().get(1);
		r.setRatios(startRatio, endRatio);
		return this;
	}
	
	@Override
	public void setDuration(int milliseconds) {
		// Every child gets the same duration, so the parallel group lasts exactly this long.
		super.setDuration(milliseconds);
		for (ClipItem ci : getEffects()) {
			ci.setDuration(milliseconds);
		}
	}
}
