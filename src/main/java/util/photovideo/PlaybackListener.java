package util.photovideo;

/**
 * Reports of a TimelineRenderer; times in milliseconds.
 */
public interface PlaybackListener {
	void onProgress(int current, int total);

	void onStart();

	/**
	 * Gets the success flag given to stop.
	 */
	void onFinish(boolean success);
}
