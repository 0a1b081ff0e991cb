package util.photovideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapLoaders {

	/**
	 * Decodes the file sampled down toward the target size, then scales and centre-crops it to
	 * exactly that size, since effects draw it unscaled at the frame's origin. Null if the file
	 * can't be decoded.
	 */
	public static final BitmapLoader INSTANCE = new BitmapLoader() {
		@Override
		public Bitmap load(String path, int targetWidth, int targetHeight) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Reads only the image's size; no pixels are decoded here.
			BitmapFactory.decodeFile(path, options);
			// Halved while both sides stay at least the target, e.g. 4000x3000 for 360x360 gives 8.
			int sample = 1;
			// Power-of-two steps, since the decoder's sample size works in powers of two.
			while (options.outWidth / (sample * 2) >= targetWidth
					&& options.outHeight / (sample * 2) >= targetHeight) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap decoded = BitmapFactory.decodeFile(path, options);
			if (decoded == null) {
				return null;
			}

			int w = decoded.getWidth(), h = decoded.getHeight();
			// The larger ratio makes the image cover the target, centring cuts the excess: 500x375
			// into 360x360 scales by 0.96 to 480x360 at left -60.
			float scale = Math.max(targetWidth / (float) w, targetHeight / (float) h);
			float left = (targetWidth - w * scale) / 2, top = (targetHeight - h * scale) / 2;
			Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(decoded, null, new RectF(left, top, left + w * scale, top + h * scale),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			// Detaches the canvas from the result; the decoded bitmap is freed at once.
			canvas.setBitmap(null);
			decoded.recycle();
			return result;
		}
	};
}
