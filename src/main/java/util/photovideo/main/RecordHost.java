package util.photovideo.main;

/**
 * Gets notified of record load and clear; getState drives looping.
 */
public interface RecordHost {
    void onRecordLoaded(String name);
    void onRecordCleared();
    int getState();
}
