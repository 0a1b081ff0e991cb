package util.photovideo.animation;

import java.io.File;

import util.record.MediaSource;
import util.record.RecordResult;
import util.utils.Logger;

/**
 * The editor's last merge step, after the encoder: the final video is written, so the slideshow
 * encoded for the merge is removed from the temp folder.
 */
public class AnimationProcessor extends MediaSource {

    @Override
    public void applyText(RecordResult result, String tag) {
        super.applyText(result, tag);
        // Deleted after super.applyText returns; a failed delete only logs and does not fail the
        // merge.
        File source = new File(result.getSourcePath());
        // The video is made already, so a temp file left behind only waits for the temp clean-up.
        if (!source.delete()) {
            Logger.log("Could not delete " + source);
        }
    }
}
