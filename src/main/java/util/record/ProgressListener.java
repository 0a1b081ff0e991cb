package util.record;

/**
 * Callbacks of a RecordPlayer, on the main thread. Both are empty so a caller overrides only
 * the one it needs.
 */
public abstract class ProgressListener {

	/**
	 * Called once the end is reached; the progress reports stop there.
	 */
	public void onComplete() {
	}

	/**
	 * The time left to play in ms, repeated while playing; the first report, as playing starts,
	 * is the whole length (RecordActivity's countdown falls back on it).
	 */
	public void onProgress(int ms) {
	}
}
