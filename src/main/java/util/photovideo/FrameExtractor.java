/*
 * Loads two native libraries at class initialization and declares private native extract and
 * cancel methods.
 */
package util.photovideo;

public class FrameExtractor {

    public FrameExtractor() {
    }

    static {
        System.loadLibrary("ffmpegutil");
        System.loadLibrary("ffmpegapi");
    }

    private native void extract(String inputPath, double startSeconds, double endSeconds, int maxFrames);
    private native void cancel(long handle);


}
