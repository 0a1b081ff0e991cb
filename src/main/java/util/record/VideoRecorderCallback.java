package util.record;

/**
 * A recorder's reports, on the main thread: the encoder runs, then the file is finished (or not).
 */
public interface VideoRecorderCallback {
	void onReadyToRecord();

	/**
	 * success is false when the file was not finished.
	 */
	void onRecordDone(boolean success);
}
