package util.photovideo.animation;

import java.util.List;

import util.photovideo.ClipItem;

/**
 * Plays all effects sequentially. Total duration is the sum of all effect
 * durations.
 */
public class SequentialGroup extends EffectGroup {

	public SequentialGroup() {
		super();
	}

	@Override
	public int getDuration() {
		int total = 0;
		for (ClipItem ci : getEffects()) {
			total += ci.getDuration();
		}
		return total;
	}

	@Override
	public boolean seek(int position, int previousPosition) {
		List<ClipItem> effectList = getEffects();
		int curStart = 0;
		for (ClipItem ci : effectList) {
			int curDuration = ci.getDuration();
			// Position equal to an item's end still belongs to that item, so its final frame is
			// drawn.
			if (position <= (curStart + curDuration)) {
				// The position is made relative to the item's start, but previousPosition is
				// passed through unchanged.
				ci.seek(position - curStart,
						previousPosition);
				return false;
			}
			curStart += curDuration;
		}

		// If we come here, just make sure the sequence is over
		ClipItem lastEffect = effectList.get(effectList.size() - 1);
		// Seeking the last item to its end leaves the final frame drawn before the group resets.
		lastEffect.seek(lastEffect.getDuration(), previousPosition);
		reset();
		return true;
	}

}
