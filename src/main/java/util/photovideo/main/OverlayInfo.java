package util.photovideo.main;

/**
 * An image overlay of the export: asset path, bounds in output pixels, rotation and time window in
 * milliseconds.
 */
public class OverlayInfo {
    private String path;
    /**
     * Edges in output pixels; width is right - left.
     */
    private int left, top, right, bottom;
    private float rotation;
    /**
     * Both in ms.
     */
    private int startMs, endMs;

    public String getPath() {
        return path;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public float getRotation() {
        return rotation;
    }

    public int getStartMs() {
        return startMs;
    }

    public int getEndMs() {
        return endMs;
    }
}
