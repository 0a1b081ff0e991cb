package util.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between min and max. A drag moves the thumb nearest to
 * the finger; neither thumb passes the other.
 */
public class RangeSeekBar extends View {

    /**
     * One of the two ends of the range.
     */
    public static class Thumb {
        float value;
    }

    /**
     * onRangeChanged follows a drag, with which = 0 for the left thumb and 1 for the right;
     * onRangeSelected comes when the finger lifts.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, Thumb thumb, int which, float min, float max);

        void onRangeSelected(RangeSeekBar view, float min, float max);
    }

    /**
     * The defaults until setRange. The right thumb starts at max, so the full range is selected.
     */
    private float min = 0, max = 100;
    private Thumb left = new Thumb(), right = new Thumb();
    private Thumb dragging;
    private float radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels: 30 px at density 3.
        radius = 10 * getResources().getDisplayMetrics().density;
        right.value = max;
    }

    /**
     * Both thumbs go to the ends; the earlier selection is not kept.
     */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        left.value = min;
        right.value = max;
        invalidate();
    }

    public float[] getCurrentRange() {
        // A new array on each call, with the left value first.
        return new float[]{left.value, right.value};
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    // The track is inset by the radius so both thumbs are drawn whole at the ends.
    private float toX(float value) {
        // With min 0, max 100, radius 30 and width 660, value 50 gives 30 + 0.5 × 600 = 330.
        return radius + (value - min) / (max - min) * (getWidth() - 2 * radius);
    }

    private float toValue(float x) {
        float value = min + (x - radius) / (getWidth() - 2 * radius) * (max - min);
        // Clamped so that a finger past either end pins the thumb at min or max.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.GRAY);
        // A grey full track, then white over the selected part and the thumbs.
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(toX(left.value), y, toX(right.value), y, paint);
        canvas.drawCircle(toX(left.value), y, radius, paint);
        canvas.drawCircle(toX(right.value), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            // The nearer thumb takes the drag. A tie goes to the right thumb unless both thumbs
            // sit together and the touch is left of them.
            case MotionEvent.ACTION_DOWN:
                // With both thumbs at one spot, a touch right of it takes the right thumb.
                dragging = Math.abs(value - left.value) < Math.abs(value - right.value)
                        || (left.value == right.value && value < left.value) ? left : right;
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Held against the other thumb, so a drag past it leaves both at the same value.
                if (dragging == left)
                    left.value = Math.min(value, right.value);
                else
                    right.value = Math.max(value, left.value);
                invalidate();
                if (listener != null)
                    listener.onRangeChanged(this, dragging, dragging == left ? 0 : 1, left.value, right.value);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also sent on cancel, with the values the drag reached.
                if (listener != null)
                    listener.onRangeSelected(this, left.value, right.value);
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
