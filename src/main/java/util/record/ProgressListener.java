package util.record;

/**
 * Callbacks of a RecordPlayer, on the main thread. Both are empty so a caller overrides only
 * the one it needs.
 */
public abstract class ProgressListener {

    public void onComplete() {
    }

    /**
     * The playing position in ms, repeated while playing.
     */
    public void onProgress(int ms) {
    }
}
