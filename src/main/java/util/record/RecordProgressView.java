package util.record;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * The recording's progress bar, run as one animation over the recording's length.
 */
public class RecordProgressView extends ColorProgressView {
	private ValueAnimator animator;
	/**
	 * The last value set, which is where the next animation starts.
	 */
	private float progress;

	public RecordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setProgress(float progress) {
		this.progress = progress;
		super.setProgress(progress);
	}

	public void reset() {
		// Cancelled before zeroing; otherwise the running animation would set the bar back.
		cancel();
		setProgress(0);
	}

	/**
	 * Moves from the current progress to {@code to} evenly over durationMs, as time passes.
	 */
	public void animateProgress(float to, int durationMs) {
		// Only one animation drives the bar; the new one starts from where the old one left it.
		cancel();
		animator = ValueAnimator.ofFloat(progress, to);
		animator.setDuration(durationMs);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void cancel() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}
}
