// Replacement of simple-crop-image's CropImage activity (eu.janmuller.android.simplecropimage), written from ImageUtils.createCropIntent:
// shows the image given by "image-path" (or the intent's data) with a crop frame of aspectX:aspectY
// that can be moved and resized; Save writes the framed part, scaled to outputX x outputY when they
// are given, in outputFormat to the "output" Uri and returns RESULT_OK with that Uri as data.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	private static final int MAX_SIDE = 2048;

	private Bitmap bitmap;
	private CropView cropView;
	private Uri saveUri;
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	private boolean scale;
	private boolean scaleUp;
	private boolean returnData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String path = extras.getString("image-path");
		if (path == null && intent.getData() != null) {
			path = intent.getData().getPath();
		}
		saveUri = extras.getParcelable("output");
		String format = extras.getString("outputFormat");
		if (format != null) {
			try {
				outputFormat = Bitmap.CompressFormat.valueOf(format);
			} catch (IllegalArgumentException e) {
				// unknown formats stay JPEG
			}
		}
		aspectX = extras.getInt("aspectX");
		aspectY = extras.getInt("aspectY");
		outputX = extras.getInt("outputX");
		outputY = extras.getInt("outputY");
		scale = extras.getBoolean("scale", true);
		scaleUp = extras.getBoolean("scaleUpIfNeeded", true);
		returnData = extras.getBoolean("return-data", false);

		bitmap = path != null ? decode(path) : null;
		if (bitmap == null) {
			Toast.makeText(this, "Cannot open image", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		cropView = new CropView(this, bitmap, aspectX, aspectY);
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar);
		setContentView(root);
	}

	/** Decodes the image, halved until neither side exceeds MAX_SIDE; null when it cannot be read. */
	private static Bitmap decode(String path) {
		byte[] data;
		try {
			data = readFile(path);
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void save() {
		Rect crop = cropView.getCropInBitmap();
		Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
		if (outputX > 0 && outputY > 0 && scale
				&& (scaleUp || (outputX <= cropped.getWidth() && outputY <= cropped.getHeight()))) {
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
			if (scaled != cropped) {
				cropped.recycle();
			}
			cropped = scaled;
		}
		Intent result = new Intent();
		if (saveUri != null) {
			OutputStream os = null;
			try {
				// a file Uri is written straight to its file, any other through the content resolver
				os = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
						: getContentResolver().openOutputStream(saveUri);
				cropped.compress(outputFormat, 90, os);
			} catch (IOException e) {
				Toast.makeText(this, "Cannot save image", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						// already written
					}
				}
			}
			result.setData(saveUri);
			result.putExtra("image-path", saveUri.getPath());
		}
		if (returnData || saveUri == null) {
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** Shows the bitmap fitted to the view with a movable, resizable crop frame. */
	static final class CropView extends View {
		private static final float MIN_SIDE_DP = 48f;

		private final Bitmap bitmap;
		private final int aspectX;
		private final int aspectY;
		private final Matrix matrix = new Matrix();
		private final RectF imageRect = new RectF();
		private final RectF crop = new RectF();
		private final Paint shade = new Paint();
		private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float touchSize;
		private float lastX;
		private float lastY;
		private boolean resizing;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			shade.setColor(0x88000000);
			frame.setColor(Color.WHITE);
			frame.setStyle(Paint.Style.STROKE);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			frame.setStrokeWidth(2f * dm.density);
			touchSize = MIN_SIDE_DP * dm.density;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(imageRect);
			// The largest frame of the aspect ratio within 80% of the image, centered.
			float width = imageRect.width() * 0.8f;
			float height = imageRect.height() * 0.8f;
			if (aspectX > 0 && aspectY > 0) {
				if (width * aspectY > height * aspectX) {
					width = height * aspectX / aspectY;
				} else {
					height = width * aspectY / aspectX;
				}
			}
			crop.set(imageRect.centerX() - width / 2f, imageRect.centerY() - height / 2f,
					imageRect.centerX() + width / 2f, imageRect.centerY() + height / 2f);
		}

		Rect getCropInBitmap() {
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			RectF r = new RectF(crop);
			inverse.mapRect(r);
			Rect out = new Rect(Math.max(0, Math.round(r.left)), Math.max(0, Math.round(r.top)),
					Math.min(bitmap.getWidth(), Math.round(r.right)), Math.min(bitmap.getHeight(), Math.round(r.bottom)));
			if (out.width() <= 0 || out.height() <= 0) {
				out.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
			return out;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, crop.top, shade);
			canvas.drawRect(imageRect.left, crop.bottom, imageRect.right, imageRect.bottom, shade);
			canvas.drawRect(imageRect.left, crop.top, crop.left, crop.bottom, shade);
			canvas.drawRect(crop.right, crop.top, imageRect.right, crop.bottom, shade);
			canvas.drawRect(crop, frame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				// a touch near the lower right corner resizes, anywhere else in the frame moves it
				resizing = Math.abs(x - crop.right) < touchSize && Math.abs(y - crop.bottom) < touchSize;
				return crop.contains(x, y) || resizing;
			case MotionEvent.ACTION_MOVE:
				float dx = x - lastX;
				float dy = y - lastY;
				lastX = x;
				lastY = y;
				if (resizing) {
					resize(dx, dy);
				} else {
					move(dx, dy);
				}
				invalidate();
				return true;
			default:
				return true;
			}
		}

		private void move(float dx, float dy) {
			dx = Math.max(imageRect.left - crop.left, Math.min(imageRect.right - crop.right, dx));
			dy = Math.max(imageRect.top - crop.top, Math.min(imageRect.bottom - crop.bottom, dy));
			crop.offset(dx, dy);
		}

		/**
		 * Only the lower right corner resizes in this stub; the library's crop frame can also be
		 * grown from each edge.
		 */
		private void resize(float dx, float dy) {
			float width = Math.max(touchSize, Math.min(imageRect.right - crop.left, crop.width() + dx));
			float height = Math.max(touchSize, Math.min(imageRect.bottom - crop.top, crop.height() + dy));
			if (aspectX > 0 && aspectY > 0) {
				height = width * aspectY / aspectX;
				if (crop.top + height > imageRect.bottom) {
					height = imageRect.bottom - crop.top;
					width = height * aspectX / aspectY;
				}
			}
			crop.right = crop.left + width;
			crop.bottom = crop.top + height;
		}
	}
}
