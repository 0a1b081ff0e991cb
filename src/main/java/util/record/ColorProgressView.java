package util.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ColorProgressView extends View {

	private float progress;
	
	public ColorProgressView(Context context) {
		super(context);
	}

	public ColorProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ColorProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Only the fraction of the inner width set by progress is drawn. Progress is expected to
		// be from 0 to 1; with width 200, padding 10+10 and progress 0.5, right = 10 + 90.
		float right = getPaddingLeft() + progress * (getWidth() - getPaddingLeft() - getPaddingRight());
		canvas.save();
		// The clip runs from the left padding to right. As progress grows, the visible part widens
		// from the left edge.
		canvas.clipRect(getPaddingLeft(), 0, right, getHeight());
		super.draw(canvas);
		canvas.restore();
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the full size offered by the parent, whatever the spec mode.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}
}
