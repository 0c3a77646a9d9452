/*
 * Universal Image Loader post-processor that returns a new ARGB_8888 bitmap in which the source is
 * masked by a rounded rectangle with the given corner radius. ImageDisplay's contact and map
 * options install it.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

// 将图片裁成圆角；square 为 true 时先拉伸成以长边为边长的正方形
public final class RoundedBitmapProcessor implements BitmapProcessor {

    private int cornerRadius;
	private boolean square;

    public RoundedBitmapProcessor(int pixels, boolean square) {
        this.cornerRadius = pixels;
		this.square = square;
    }

    @Override
    public final Bitmap process(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		Bitmap formatBitmap = Bitmap.createBitmap(square ? max : width,
				square ? max : height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(formatBitmap);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		Rect clipRect = new Rect(0, 0, square ? max : width, square ? max
				: height);
		RectF rectF = new RectF(clipRect);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (!square) {
			canvas.drawBitmap(bitmap, clipRect, clipRect, paint);
		} else {
			if (width != max || height != max) {
				Matrix matrix = new Matrix();
				// For example, a 100×50 bitmap gives a 100×100 output with sx 1 and sy 2. A square
				// input skips the matrix.
				float sx = (float) max / width;
				float sy = (float) max / height;
				matrix.setScale(sx, sy);

				canvas.concat(matrix);
			}
			canvas.drawBitmap(bitmap, clipRect, clipRect, paint);
		}
		
		return formatBitmap;
    }
}
