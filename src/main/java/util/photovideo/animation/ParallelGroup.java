package util.photovideo.animation;

import java.util.List;

import util.photovideo.ClipItem;

/**
 * All the effects start at the same time.
 * Duration is defined by the longest effect.
 */
public class ParallelGroup extends EffectGroup {

	public ParallelGroup() {
		super();
	}
	
	@Override
	public int getDuration() {
		// An empty group reports duration 0.
		int duration = 0;
		for (ClipItem ci : getEffects()) {
			duration = ci.getDuration() > duration ? ci.getDuration()
					: duration;
		}
		return duration;
	}

	@Override
	public boolean seek(int position, int previousPosition) {
		List<ClipItem> effectList = getEffects();
		boolean finished = true;
		for (int i = 0; i < effectList.size(); i++) {
			ClipItem ci = effectList.get(i);
			// Make sure seek is run on all items
			boolean itemFinished = ci.seek(position, previousPosition); 
			finished = itemFinished && finished;
		}
		// The group resets only when every child has finished.
		if (finished) {
			reset();
		}
		return finished;
	}

}
