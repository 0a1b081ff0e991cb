package util.record;

/**
 * How a MergeTask ends, told on the main thread.
 */
public interface MergeCallback {
	/**
	 * source is the last step run (the failing one when error is set); result holds the path of
	 * the finished video; tag is the string the task was started with.
	 */
	void onMergeFinished(MediaSource source, Exception error, RecordResult result, String tag);
}
