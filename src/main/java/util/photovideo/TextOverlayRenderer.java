package util.photovideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text sticker of the export: its text drawn once, centred, into a bitmap of its bounds' size,
 * which FittedBitmapRenderer places and rotates.
 */
public class TextOverlayRenderer extends FittedBitmapRenderer {

	private String text;
	private float textSize;
	private int color;
	private Bitmap textBitmap;

	public void setText(String text) {
		this.text = text;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected Bitmap loadBitmap(int time, int width, int height) {
		// Drawn once and reused for every frame; text, size or colour set later change nothing.
		if (textBitmap == null) {
			int w = bounds.width(), h = bounds.height();
			textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(color);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(textSize);
			// The size is the sticker's sp, not scaled to the output like the bounds: text wider
			// than the bounds is shrunk to fit them.
			float textWidth = textPaint.measureText(text);
			if (textWidth > w) {
				// 400 px of text in 300 px bounds turns size 48 into 36.
				textPaint.setTextSize(textSize * w / textWidth);
			}
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			Canvas canvas = new Canvas(textBitmap);
			// The baseline drops by half of ascent plus descent (ascent is negative), which
			// centres the glyphs vertically.
			canvas.drawText(text, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, textPaint);
			canvas.setBitmap(null);
		}
		return textBitmap;
	}
}
