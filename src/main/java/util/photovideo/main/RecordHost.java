package util.photovideo.main;

/**
 * Gets notified of record load and clear; getPlayButtonVisibility drives looping.
 */
public interface RecordHost {
    void onRecordLoaded(String name);
    void onRecordCleared();
    int getPlayButtonVisibility();
}
