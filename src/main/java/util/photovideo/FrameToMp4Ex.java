/*
 * Sends frames from one reusable ARGB bitmap to a native MP4 encoder that writes to outputPath.
 * The first addFrame creates the bitmap and opens the encoder, keeping its handle. Later calls
 * pass that handle and a time in milliseconds, and finish closes the encoder once. The quality
 * pair is picked from qualityRanges by the size budget divided by the pixel count.
 */
package util.photovideo;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;

public class FrameToMp4Ex {
    static {
        System.loadLibrary("ffmpegutil");
        System.loadLibrary("ffmpegapi");
    }

    private int width, height;
    private Bitmap frameBitmap;
    private String outputPath;
    /**
     * Zero means no encoder is open; addFrame and finish both test it.
     */
    private long nativeHandle;
    /**
     * Zero selects the default quality pair and a budget of five times the pixel count.
     */
    private int sizeBudget;

    public FrameToMp4Ex(String outputPath, int width, int height, int sizeBudget) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.sizeBudget = sizeBudget;
    }

    /**
     * Created lazily at the constructor size; the same bitmap is given to prepare.
     */
    public Bitmap getFrameBitmap() {
        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return frameBitmap;
    }

    public void addFrame(int millis) {
        if (nativeHandle == 0) {
            Bitmap b = getFrameBitmap();
            prepareEncoder(b);
        }

        writeFrame(nativeHandle, millis, 1000000);
    }

    public void finish() {
        if (nativeHandle != 0) {
            // The handle is cleared before complete runs, so a second finish does nothing.
            long handle = nativeHandle;
            nativeHandle = 0;
            complete(handle);
        }
    }

    private void prepareEncoder(Bitmap b) {
        int width = b.getWidth(), height = b.getHeight();
        // Example at 640x480: min 10, max 28 and budget 640*480*5 = 1536000.
        if (this.sizeBudget == 0) {
            Pair<Integer, Integer> p = qualityRanges.get(5);
            nativeHandle = prepare(b, outputPath, width, height, p.second, p.first, width * height * 5);
        } else {
            // Integer division gives the budget per pixel, and values without an entry fall back
            // to key 12. Example: 3000000 at 640x480 gives n = 9, so max 24 and min 8.
            int n = sizeBudget / (width * height);
            Pair<Integer, Integer> p = qualityRanges.get(n);
            if (p == null) {
                p = qualityRanges.get(12);
            }

            int maxq = p.first, minq = p.second;
            Log.i("FrameToMp4Ex", "prepare max " + maxq + " min " + minq + " number " + n);

            nativeHandle = prepare(b, outputPath, width, height, minq, maxq, sizeBudget);
        }
    }

    private native long prepare(Bitmap b, String outputFile, int width, int height, int minQuality, int maxQuality, int sizeBudget);
    private native void writeFrame(long handle, int timeMs, int duration);
    private native void complete(long handle);

    // size budget per pixel -> (max, min) quality pair
    public static final HashMap<Integer, Pair<Integer, Integer>> qualityRanges;

    static {
        // Keys 2 to 12; as the per-pixel budget rises, neither value ever rises.
        qualityRanges = new HashMap<>();
        qualityRanges.put(2, new Pair<>(31, 11));
        qualityRanges.put(3, new Pair<>(30, 11));
        qualityRanges.put(4, new Pair<>(29, 10));
        qualityRanges.put(5, new Pair<>(28, 10));
        qualityRanges.put(6, new Pair<>(27, 9));
        qualityRanges.put(7, new Pair<>(26, 9));
        qualityRanges.put(8, new Pair<>(25, 8));
        qualityRanges.put(9, new Pair<>(24, 8));
        qualityRanges.put(10, new Pair<>(23, 7));
        qualityRanges.put(11, new Pair<>(22, 7));
        qualityRanges.put(12, new Pair<>(21, 7));
    }

}
