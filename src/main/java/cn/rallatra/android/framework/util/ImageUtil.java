/*
 * Bitmap helpers: decoding a resource, with any failure turned into null, and cropping a bitmap to
 * a square drawn through a rounded mask.
 */
package cn.rallatra.android.framework.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class ImageUtil {

	public static Bitmap loadBitmap(Resources res, int id) {
		Bitmap bmp = null;
		// Catches Throwable, so an OutOfMemoryError during decoding also yields null after
		// logging.
		try {
			bmp = BitmapFactory.decodeResource(res, id);
		} catch (Throwable t) {
			LogUtil.error("ImageUtil", "getBitmap error", t);
		}
		return bmp;
	}

	public static Bitmap toRoundedBitmap(Bitmap bitmap, int picWidth,
			int picHeight) {

		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// The square side is the smaller size. Tall sizes take the top square; wide ones take the
		// horizontally centred square, e.g. 300x200 gives clip 50 and source columns 50 to 250.
		if (picWidth <= picHeight) {
			// Integer division, so 101/2 gives a radius of 50; a radius of half the side turns the
			// rounded rect into a circle.
			roundPx = picWidth / 2;

			top = 0;
			bottom = picWidth;
			left = 0;
			right = picWidth;

			picHeight = picWidth;

			dst_left = 0;
			dst_top = 0;
			dst_right = picWidth;
			dst_bottom = picWidth;
		} else {
			roundPx = picHeight / 2;

			float clip = (picWidth - picHeight) / 2;

			left = clip;
			right = picWidth - clip;
			top = 0;
			bottom = picHeight;
			picWidth = picHeight;

			dst_left = 0;
			dst_top = 0;
			dst_right = picHeight;
			dst_bottom = picHeight;
		}

		Bitmap output = Bitmap.createBitmap(picWidth, picHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the rounded shape was drawn; the rest stays
		// transparent from drawARGB.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}
}
