/*
 * Callbacks for the start of an export and its end, with success flag and result.
 */
package util.photovideo.main;

import util.record.RecordResult;

public interface RecordObserver {
    void onExportFinished(boolean success, RecordResult result);

    void onExportStarted();
}
