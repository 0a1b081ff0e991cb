/*
 * Applying text runs the base two-argument version, then the three-argument overload with a null
 * first argument.
 */
package util.photovideo.animation;

import util.record.MediaSource;
import util.record.RecordResult;

public class TextMediaSource extends MediaSource {
    @Override
    public void applyText(RecordResult recordResult, String tag) {
        super.applyText(recordResult, tag);

        applyText(null, recordResult, tag);
    }

}
