package util.record;

import java.util.ArrayList;
import java.util.List;

import util.BackgroundThreadHelper;

/**
 * Merges music into a recorded or encoded video: runs its steps (the processors in the order they
 * were added, then the encoder) on the worker thread and tells the MergeCallback on the main
 * thread how it ended.
 */
public class MergeTask {
	private List<MediaSource> processors = new ArrayList<MediaSource>();
	private MediaSource encoder;
	private MergeCallback callback;
	private volatile boolean cancelled;

	public void setCallback(MergeCallback callback) {
		this.callback = callback;
	}

	public MergeTask addProcessor(MediaSource processor) {
		processors.add(processor);
		return this;
	}

	/**
	 * The step run after all processors.
	 */
	public MergeTask setEncoder(MediaSource encoder) {
		this.encoder = encoder;
		return this;
	}

	/**
	 * Starts the merge of result; tag is handed to every step and back to the callback.
	 */
	public void start(final RecordResult result, final String tag) {
		// The steps are taken now, so processors added or an encoder set after start do not join
		// this run.
		final List<MediaSource> steps = new ArrayList<MediaSource>(processors);
		if (encoder != null) {
			steps.add(encoder);
		}
		BackgroundThreadHelper.postToWorker(new Runnable() {
			@Override
			public void run() {
				// The last step started, so the callback can name the one that threw.
				MediaSource step = null;
				Exception error = null;
				try {
					for (MediaSource next : steps) {
						// Checked only between steps: a running step finishes, and a cancelled run
						// returns without reporting.
						if (cancelled) {
							return;
						}
						step = next;
						step.applyText(result, tag);
					}
				} catch (Exception e) {
					error = e;
				}
				// Also reported on success, with error null; step is null when there were no
				// steps.
				report(step, error, result, tag);
			}
		});
	}

	private void report(final MediaSource step, final Exception error, final RecordResult result, final String tag) {
		BackgroundThreadHelper.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// A cancelled task tells nothing: whoever cancelled it is gone.
				if (!cancelled) {
					callback.onMergeFinished(step, error, result, tag);
				}
			}
		});
	}

	/**
	 * Stops the merge before its next step; the callback is not called.
	 */
	public void cancel() {
		cancelled = true;
	}
}
