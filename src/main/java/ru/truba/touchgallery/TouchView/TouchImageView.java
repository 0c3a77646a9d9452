// Replacement of AndroidTouchGallery's TouchImageView (ru.truba.touchgallery.TouchView), written from the app's callers:
// an ImageView whose image fits the view and can be zoomed by pinch or double tap and panned while
// zoomed; a single tap is a click.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	static final float MAX_SCALE = 3f;
	static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	private float saveScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector reports later taps and scrolls only when down returns true.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles between the fitted size and 2x at the tap.
				if (saveScale > 1f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning only while zoomed; at fitted size fixTranslation would centre the image
				// anyway.
				if (saveScale > 1f) {
					// The distance is the old position minus the new one, so it is negated to
					// follow the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	/** True while the image is zoomed in past its fitted size. */
	public boolean isZoomed() {
		// A small margin keeps float error near scale 1 from counting as zoomed.
		return saveScale > 1.001f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new image starts at fitted size, unzoomed.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refit on resize, which also drops any zoom.
		fitImage();
	}

	/** Centers the image and scales it to fit the view (scale 1). */
	private void fitImage() {
		if (matrix == null) {
			return; // called by ImageView's constructor, before this class is set up
		}
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		matrix.reset();
		saveScale = 1f;
		// A view or drawable without a size leaves the identity matrix.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, vw, vh);
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamped to 1..3: at scale 2.5 a pinch factor of 2 applies only 1.2 to reach 3.
		float target = Math.max(1f, Math.min(MAX_SCALE, saveScale * factor));
		float applied = target / saveScale;
		saveScale = target;
		// Scaling about the focus keeps the point under the fingers in place; fixTranslation then
		// re-centres or realigns the edges.
		matrix.postScale(applied, applied, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	private RectF imageBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Keeps the image inside the view: centered when smaller, edges at the view's when larger. */
	private void fixTranslation() {
		RectF r = imageBounds();
		if (r == null) {
			return;
		}
		float dx = 0f;
		float dy = 0f;
		int vw = getWidth();
		int vh = getHeight();
		if (r.width() <= vw) {
			// A 300 px wide image in a 480 px view with left at 50 moves by 40, to left 90.
			dx = (vw - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			// A gap on the left is closed by moving the left edge to 0.
			dx = -r.left;
		} else if (r.right < vw) {
			dx = vw - r.right;
		}
		if (r.height() <= vh) {
			dy = (vh - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < vh) {
			dy = vh - r.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	/** The pager asks this before paging: a zoomed image pans first, until its edge is reached. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = imageBounds();
		if (r == null || !isZoomed()) {
			return false;
		}
		if (direction < 0) {
			// Half-pixel slack, so rounding does not report room to pan that is not there.
			return r.left < -0.5f;
		}
		return r.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Stops the pager from taking over a pan or pinch mid-gesture.
		if (isZoomed() || event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Always consumed, so the detectors see the whole gesture.
		return true;
	}
}
