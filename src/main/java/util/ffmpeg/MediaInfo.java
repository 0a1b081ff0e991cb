package util.ffmpeg;

/**
 * What MediaApi reads of a media file.
 */
public class MediaInfo {
    private double duration;

    /**
     * Takes seconds, as MediaApi measures them.
     */
    public MediaInfo(double duration) {
        this.duration = duration;
    }

    /**
     * Length in seconds, e.g. 3.5 for a clip of three and a half seconds.
     */
    public double getDuration() {
        return duration;
    }
}
