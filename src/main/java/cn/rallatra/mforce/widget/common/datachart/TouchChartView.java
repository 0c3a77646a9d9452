/*
 * A GraphicalView that remembers where each press started and resolves the chart series and point
 * at that position. onTouchEvent stores the first pointer's coordinates on ACTION_DOWN and then
 * defers to GraphicalView. getCurrentSeriesAndPoint asks the chart using those stored coordinates,
 * so a click handler sees the point under the original press.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.view.MotionEvent;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;

/**
 * 表盘触摸视图.
 * 
 * 
 */
public final class TouchChartView extends GraphicalView {
	private AbstractChart chart;
	private Context context;
	/**
	 * Stays 0,0 until the first press.
	 */
	private float touchX; // 按下的坐标
	private float touchY;

	public TouchChartView(Context context, AbstractChart chart) {
		super(context, chart);
		this.context = context;
		this.chart = chart;
	}

	@Override
	public final SeriesSelection getCurrentSeriesAndPoint() {
		Point p = new Point(touchX, touchY);

		return chart.getSeriesAndPointForScreenCoordinate(p);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// 按下时取坐标
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX(0);
			touchY = event.getY(0);
		}

		return super.onTouchEvent(event);
	}
}
