package util.photovideo.main;

import util.record.RecordResult;

/**
 * Reports record progress and the finish.
 */
public interface RecordObserver {
    void onStateChange(boolean preparing, RecordResult result);

    void onFinished();
}
