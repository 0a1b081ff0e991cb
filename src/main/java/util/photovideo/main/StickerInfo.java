/*
 * Holds one text sticker for export: its text, size and color, its time window in milliseconds,
 * its bounds and its rotation. StickerController.buildStickerInfos fills it, and
 * PhotoVideoPresenter.startExport copies it into a TextOverlayRenderer.
 */
package util.photovideo.main;

public class StickerInfo {
    private String text;
    private int textSize;
    private int color;
    /**
     * Start and end of the time window in milliseconds, taken from the row's percent range.
     */
    private int startMs;
    private int endMs;
    /**
     * Bounds in pixels of the output frame, scaled from the on-screen rect.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float rotation;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStartMs() {
        return startMs;
    }

    public void setStartMs(int startMs) {
        this.startMs = startMs;
    }

    public int getEndMs() {
        return endMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
