// Replacement of CircleImageView (de.hdodenhof.circleimageview), written from the app's callers (ContactIcon and the layouts):
// an ImageView that draws its image center-cropped into a circle, with the border the layout sets
// (civ_border_width, civ_border_color, civ_border_overlay, read by name from the attributes).
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	private int borderWidth;
	private int borderColor = Color.BLACK;
	private boolean borderOverlay;

	private Drawable shaderDrawable;
	private Bitmap shaderBitmap;

	public CircleImageView(Context context) {
		super(context);
		init(null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		super.setScaleType(ScaleType.CENTER_CROP);
		borderPaint.setStyle(Paint.Style.STROKE);
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			if ("civ_border_width".equals(name) || "border_width".equals(name)) {
				borderWidth = parseDimension(attrs.getAttributeValue(i));
			} else if ("civ_border_color".equals(name) || "border_color".equals(name)) {
				int res = attrs.getAttributeResourceValue(i, 0);
				if (res != 0) {
					borderColor = getResources().getColor(res);
				} else {
					try {
						borderColor = Color.parseColor(attrs.getAttributeValue(i));
					} catch (IllegalArgumentException e) {
						// an unreadable colour keeps the default
					}
				}
			} else if ("civ_border_overlay".equals(name) || "border_overlay".equals(name)) {
				borderOverlay = attrs.getAttributeBooleanValue(i, false);
			}
		}
	}

	private int parseDimension(String value) {
		if (value == null) {
			return 0;
		}
		int unit = TypedValue.COMPLEX_UNIT_PX;
		String number = value;
		if (value.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			number = value.substring(0, value.length() - 3);
		} else if (value.endsWith("dp")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("px")) {
			number = value.substring(0, value.length() - 2);
		}
		try {
			return Math.round(TypedValue.applyDimension(unit, Float.parseFloat(number),
					getResources().getDisplayMetrics()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** With true the border is drawn over the image instead of around it. */
	public void setBorderOverlay(boolean overlay) {
		if (overlay != borderOverlay) {
			borderOverlay = overlay;
			invalidate();
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The image is always center-cropped into the circle; ImageView's own constructor calls
		// this before the fields above exist.
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	private Bitmap bitmapOf(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
		int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = Math.max(getWidth(), 1);
			h = Math.max(getHeight(), 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float outer = Math.min(width, height) / 2f;
		float imageRadius = borderOverlay ? outer : outer - borderWidth;

		if (drawable != null && imageRadius > 0f) {
			if (drawable != shaderDrawable || shaderBitmap == null) {
				shaderDrawable = drawable;
				shaderBitmap = bitmapOf(drawable);
			}
			Bitmap bitmap = shaderBitmap;
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			float side = imageRadius * 2f;
			float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
			shaderMatrix.reset();
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		shaderBitmap = null;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		shaderBitmap = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		shaderBitmap = null;
	}
}
