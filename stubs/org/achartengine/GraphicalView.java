// Replacement of AChartEngine (org.achartengine), written from the app's callers: the View that draws a chart, hands clicks to the click listener (the point under the
// press is kept for getCurrentSeriesAndPoint) and pans XY charts whose renderer allows it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {

	private final AbstractChart mChart;
	private final Rect mRect = new Rect();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint();
	private float oldX;
	private float oldY;
	private float lastMoveX;
	private boolean panned;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds(mRect);
		mChart.draw(canvas, mRect.left, mRect.top, mRect.width(), mRect.height(), mPaint);
	}

	/** The series and point under the last press, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return mChart.getSeriesAndPointForScreenCoordinate(new Point(oldX, oldY));
	}

	/** Redraws the chart (from any thread). */
	public void repaint() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			oldX = event.getX();
			oldY = event.getY();
			lastMoveX = oldX;
			panned = false;
		}
		// Only horizontal panning here; the library's touch handler also pans vertically and
		// pinch-zooms when the renderer allows.
		if (mChart instanceof XYChart && action == MotionEvent.ACTION_MOVE) {
			XYChart chart = (XYChart) mChart;
			float dx = event.getX() - lastMoveX;
			if (panned || Math.abs(event.getX() - oldX) > 10f) {
				lastMoveX = event.getX();
				if (chart.panX(dx)) {
					panned = true;
					invalidate();
				}
			}
		}
		if (panned && action == MotionEvent.ACTION_UP) {
			// a drag that panned is not a click
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		boolean handled = super.onTouchEvent(event);
		return handled || panned || (mChart instanceof XYChart && ((XYChart) mChart).getRenderer().isPanXEnabled());
	}
}
