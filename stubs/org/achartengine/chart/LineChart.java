// Replacement of AChartEngine (org.achartengine), written from the app's callers: a line chart (lines through the points, marked by the point style).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {

	private static final int SHAPE_WIDTH = 30;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		XYSeriesRenderer renderer = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer : null;
		float oldWidth = paint.getStrokeWidth();
		paint.setColor(seriesRenderer.getColor());
		paint.setStrokeWidth(renderer != null ? renderer.getLineWidth() : 1f);
		for (int i = 0; i + 3 < points.length; i += 2) {
			canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
		}
		paint.setStrokeWidth(oldWidth);
		if (renderer != null && renderer.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			float size = mRenderer.getPointSize();
			for (int i = 0; i + 1 < points.length; i += 2) {
				canvas.drawCircle(points[i], points[i + 1], size, paint);
			}
			paint.setStyle(Paint.Style.FILL);
		}
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return SHAPE_WIDTH;
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
			Paint paint) {
		canvas.drawLine(x, y, x + SHAPE_WIDTH, y, paint);
		canvas.drawCircle(x + SHAPE_WIDTH / 2f, y, mRenderer.getPointSize(), paint);
	}
}
