/*
 * An ImageView that shows frames from a ScreenRecorder by copying each delivered bitmap into a
 * bitmap of its own. setRecorder registers the view as the frame listener and builds the copy
 * bitmap, canvas, paint and rectangles from the recorder's current bitmap. It must therefore run
 * before any drawFrame.
 */
package util.photovideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecordPreview extends ImageView implements ScreenRecorder.FrameListener {
	public RecordPreview(Context context) {
		super(context);
	}

	public RecordPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RecordPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private ScreenRecorder recorder;

	public void setRecorder(ScreenRecorder recorder) {
		this.recorder = recorder;
		recorder.setListener(this);

		Bitmap source = recorder.getBitmap();
		// A separate copy, so the view never shows the recorder's bitmap directly.
		frameBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

		canvas = new Canvas();
		paint = new Paint();
		sourceRect = new Rect(0, 0, source.getWidth(), source.getHeight());
		destRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
		// The view displays this bitmap, and drawFrame changes its pixels in place.
		setImageBitmap(frameBitmap);
	}

	private Bitmap frameBitmap;

	private Canvas canvas;
	private Paint paint;

	private Rect sourceRect;
	private Rect destRect;

	@Override
	public void drawFrame(Bitmap bitmap) {
		canvas.setBitmap(frameBitmap);
		// The rectangles hold the recorder bitmap's size from setRecorder, so only that region of
		// the incoming bitmap is copied.
		canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
		canvas.setBitmap(null);

		// Requests a redraw so the view shows the new pixels.
		invalidate();
	}
}
