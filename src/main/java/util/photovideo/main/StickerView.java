/*
 * Base overlay for a text sticker: a RelativeLayout wrapping one TextView inside a margin that,
 * while active, draws a border, a delete icon in the top-left corner and a scale/rotate icon in
 * the bottom-right. onTouchEvent decides on touch-down which area was hit, then routes moves to
 * translate or scaleAndRotate, deletes through the listener when released inside the delete
 * corner, and lets the gesture detector report plain taps as edits. Subclasses supply the
 * container that setActive brings the view to front in. getStickerRect turns the scaled on-screen
 * view into the text's bounds for export.
 */
package util.photovideo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import util.record.FileCleaner;
import util.utils.DisplayUtils;

public abstract class StickerView extends RelativeLayout implements View.OnTouchListener {

    private String name;
    /**
     * The constructor sets it to 0; while it is 0, onDraw refits the view whenever its
     * width-to-height ratio differs from originalWidth to originalHeight.
     */
    public int state = -1;
    /**
     * When false, onTouchEvent ignores every touch; setResponsive(false) also deactivates the
     * sticker.
     */
    boolean responsive = true;
    /**
     * Only active stickers get the border and handles in onDraw.
     */
    boolean active = true;
    TextView textView;
    int margin = 0;
    int padding = 20;
    Bitmap scaleIcon, deleteIcon;
    int controlSize = 0;
    /**
     * Reference size whose aspect ratio onDraw enforces through fitToParent while state is 0.
     */
    public int originalWidth, originalHeight;
    // 0: drag, 1: scale/rotate handle, 2: delete handle
    private int touchArea = 0;
    /**
     * touchDownX/Y is the touch-down point in view coordinates; firstX/Y follow the view's
     * position as it moves, while startX/Y keep the position at touch-down so the release can
     * measure how far it was dragged.
     */
    private float touchDownX = 0, touchDownY = 0, firstX = 0, firstY = 0,
            startX, startY;
    /**
     * Set during a gesture so a touch that dragged or scaled is not reported as an edit by the tap
     * callback.
     */
    private boolean isDragged, isScaling;
    /**
     * Mirrors the view's scaleX and scaleY; starts at 0.8 and scaleAndRotate keeps it within
     * 0.01..2.1.
     */
    private float scale = 1.0f;
    GestureDetector gestureDetector = null;
    StickerListener listener = null;

    protected int getInitTextSize() {
        return 30;
    }

    public interface StickerListener {
        void onEdit(StickerView stickerView);

        void onDelete(StickerView stickerView);
    }

    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            // Puts the active sticker above the others in the subclass's container.
            getContainer().bringChildToFront(this);
        }
        // Redraws so onDraw adds or removes the border and handles.
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public boolean isActive() {
        return active;
    }

    private void applyTextColor() {
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    public String getText() {
        return String.valueOf(textView.getText());
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        applyTextColor();
    }

    public CharSequence getCharSequenceText() {
        return textView.getText();
    }

    public int getTextSize() {
        // Converts the text view's pixel size back to sp and multiplies by the view scale, so
        // export gets the size as the user sees it; if the text converts back to 30 sp, scale 0.8
        // gives 24.
        return (int)(FileCleaner.pxToSp(getContext(), textView.getTextSize()) * scale);
    }

    public StickerView(Context context, StickerListener listener, CharSequence text) {
        super(context);
        // Margin and handle size follow screen width against a 480 px baseline: on a 1080 px
        // screen margin is 56 and controlSize is min(80, 90) = 80.
        margin = DisplayUtils.getScreenWidth(context) * 25 / 480;
        controlSize = Math.min(80, DisplayUtils.getScreenWidth(context) * 40 / 480);
        this.listener = listener;
        state = 0;

        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(getInitTextSize());
        textView.setPadding(padding, padding, padding, padding);
        applyTextColor();

        // onSingleTapConfirmed runs only when no double tap follows; an edit is reported only if
        // the touch neither scaled nor dragged and did not start on the delete corner.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
               if (StickerView.this.listener != null) {
                    if (!StickerView.this.isScaling && !StickerView.this.isDragged && StickerView.this.touchArea != 2) {
                        StickerView.this.listener.onEdit(StickerView.this);
                    }
                }
                return super.onSingleTapConfirmed(e);
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Stickers start centered in their parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivLayoutParams.leftMargin = margin;
        ivLayoutParams.topMargin = margin;
        ivLayoutParams.rightMargin = margin;
        ivLayoutParams.bottomMargin = margin;
        textView.setLayoutParams(ivLayoutParams);
        addView(textView);

        scaleIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.refresh);
        deleteIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.delete_forever);
        // The whole view, handles included, is shrunk through setScaleX/Y; onDraw and the touch
        // tests divide controlSize by scale to undo that, so with controlSize 80 the handle square
        // is 100 px in view coordinates and 80 px on screen.
        scale = 0.8f;
        // ViewGroups skip onDraw by default; this lets the border and handles be drawn.
        setWillNotDraw(false);

        setScaleX(scale);
        setScaleY(scale);
    }

    public int getMargin() {
        return margin;
    }

    public int getControlSize() {
        return controlSize;
    }

    public float getScale() {
        return scale;
    }

    public float getFirstX() {
        return firstX;
    }

    public float getFirstY() {
        return firstY;
    }

    public void setResponsive(boolean responsive) {
        this.responsive = responsive;
        if (!responsive) {
            setActive(false);
        }
    }

    /**
     * Shrinks or grows the reference size by the smaller of the width and height ratios so it fits
     * the current bounds with its aspect kept: 200x100 in 150x150 gives ratio min(0.75, 1.5) =
     * 0.75 and 150x75. The new layout params replace the centered ones set by the constructor.
     */
    void fitToParent() {
        float ratio = Math.min((float) getWidth() / originalWidth,
                (float) getHeight() / originalHeight);

        originalWidth = (int) (ratio * originalWidth);
        originalHeight = (int) (ratio * originalHeight);

        setLayoutParams(new RelativeLayout.LayoutParams(originalWidth,
                originalHeight));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int width = getWidth();
        int height = getHeight();
        if (state == 0) {
            float skx = (float) width / originalWidth;
            float sky = (float) height / originalHeight;
            if (skx != sky) {
                fitToParent();
                // Skips drawing for this frame while the new layout params take effect.
                return;
            }
        }
        paint.setAlpha(255);
        if (active) {
            paint.setColor(0xFFD8D8D8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0f);
            // The border sits inside the margin, around the text view.
            canvas.drawRoundRect(new RectF(margin, margin, width - margin, height
                    - margin), 5.0f, 5.0f, paint);
            // The scale icon fills the bottom-right square of side controlSize / scale and the
            // delete icon the top-left one, the same squares onTouchEvent tests against.
            canvas.drawBitmap(scaleIcon, new Rect(0, 0, scaleIcon.getWidth(),
                    scaleIcon.getHeight()), new RectF(width - controlSize / scale ,
                    height - controlSize / scale,
                    width ,
                    height ), paint);
            canvas.drawBitmap(deleteIcon, new Rect(0, 0, deleteIcon.getWidth(),
                    deleteIcon.getHeight()), new RectF(0, 0, controlSize
                    / scale , controlSize
                    / scale ),
                    paint);
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public abstract ViewGroup getContainer();

    public boolean onTouchEvent(MotionEvent event) {
        if (!responsive) {
            return false;
        }
		// The detector is fed every event for tap detection; only if it reports the event handled
		// is the drag, scale and delete handling skipped.
		if (gestureDetector!=null) {
			if (gestureDetector.onTouchEvent(event)) {
				return true;
			}
		}
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Hit test in view coordinates against the corner squares drawn by onDraw:
                // top-left is delete, bottom-right is scale and rotate, anything else drags.
                if (event.getX() < controlSize / scale
                        && event.getY() < controlSize / scale) {
                    touchArea = 2;
                } else if (event.getX() > getWidth() - controlSize / scale
                        && event.getY() > getHeight() - controlSize
                        / scale) {
                    touchArea = 1;
                } else {
                    touchArea = 0;
                }
                isScaling = false;
                isDragged = false;
                firstX = getX();
                firstY = getY();
                startX = firstX;
                startY = firstY;
                touchDownX = x;
                touchDownY = y;
                setActive(true);
                // fall through

            case MotionEvent.ACTION_MOVE:
                // On the down event itself the offset from touchDownX/Y is zero, so the
                // fall-through does not move the view.
                if (touchArea == 0) {
                    translate(x, y);
                } else if (touchArea == 1) {
                    scaleAndRotate(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (touchArea == 0) {
                    translate(x, y);
                    // Drag distance runs from startX/Y at touch-down to the final firstX/Y; more
                    // than 5 px counts as a drag, which stops the later tap callback from opening
                    // the editor.
                    float dX = Math.abs(startX - firstX);
                    dX = dX * dX;
                    float dY = Math.abs(startY - firstY);
                    dY = dY * dY;
                    if (Math.sqrt(dX + dY) > 5) {
                        isDragged = true;
                    }
                } else if (touchArea == 1) {
                    scaleAndRotate(x, y);
                } else if (touchArea == 2) {
                    // Delete fires only if the finger is lifted still inside the delete square, so
                    // sliding off it cancels the delete.
                    if (event.getX() < controlSize / scale
                            && event.getY() < controlSize / scale
                            && listener != null) {
                        listener.onDelete(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Turns the finger's offset from the touch-down point, measured in the view's own scaled and
     * rotated coordinates, into parent coordinates by multiplying by scale and rotating by the
     * view's rotation; at 90 degrees and scale 1, an offset of +10 in x moves the view +10 in y.
     * Since the view follows the finger, each call adds only the movement since the last event.
     */
    void translate(float x, float y) {
        x = (x - touchDownX);
        y = (y - touchDownY);
        x *= scale;
        y *= scale;
        float newX = x * (float) Math.cos(getRotation() * Math.PI / 180)
                - y * (float) Math.sin(getRotation() * Math.PI / 180);
        float newY = x * (float) Math.sin(getRotation() * Math.PI / 180) + y
                * (float) Math.cos(getRotation() * Math.PI / 180);
        firstX += newX;
        firstY += newY;
        setX(firstX);
        setY(firstY);
    }

    /**
     * Scale is the current scaleX times the ratio of the finger's distance from the view center
     * now to its distance at touch-down, clamped to 0.01..2.1; going from 50 px to 75 px at scale
     * 0.8 gives 1.2. A touch-down exactly at the center gives dist1 of 0 and changes nothing.
     */
    void scaleAndRotate(float x, float y) {
        isScaling = true;
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        float dist1 = (float) Math.sqrt((touchDownX - centerX)
                * (touchDownX - centerX) + (touchDownY - centerY)
                * (touchDownY - centerY));
        float dist2 = (float) Math.sqrt((x - centerX) * (x - centerX)
                + (y - centerY) * (y - centerY));
        if (dist1 != 0) {
            scale = getScaleX() * dist2 / dist1;
            scale = Math.min(2.1f, Math.max(scale, 0.01f));
            setScaleX(scale);
            setScaleY(scale);
            // Rotation adds the change in angle of the touch point measured from the view's
            // center, which it rotates about, in degrees.
            double angle1 = Math.atan2((double) touchDownY - centerY,
                    (double) touchDownX - centerX);
            double angle2 = Math.atan2((double) y - centerY, (double) x - centerX);
            double angleDiff = ((angle2 - angle1) * 180.0d) / Math.PI;
            setRotation((float) (angleDiff + getRotation()));
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Bounds of the text inside the sticker in parent coordinates, assuming the default center
     * pivot: the scaled box is centered on the unscaled one and inset by (margin + padding) *
     * scale per side. A 200x100 view at 0,0 with scale 0.5, margin 25 and padding 20 gives width
     * 100, height 50, inset 22, so left 72, top 47, right 128, bottom 53.
     */
    public Rect getStickerRect() {
        int width = (int)(getWidth() * scale);
        int height = (int)(getHeight() * scale);
        int margin = (int)((this.margin + this.padding) * scale);
        int left = (int) (getX() + (getWidth() - width) / 2) + margin;
        int top = (int) (getY() + (getHeight() - height) / 2) + margin;
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = left + width - margin * 2;
        rect.bottom = top + height - margin * 2;
        return rect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
