// Replacement of AChartEngine (org.achartengine), written from the app's callers: a bar chart; bars of several series at the same x sit side by side (DEFAULT) or over each other (STACKED).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private static final int SHAPE_WIDTH = 12;

	private final Type mType;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		mType = type;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		int seriesCount = mDataset.getSeriesCount();
		float halfDiffX = halfDiffX(points, seriesCount);
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i + 1 < points.length; i += 2) {
			float x = points[i];
			float y = points[i + 1];
			if (mType == Type.STACKED) {
				drawBar(canvas, x - halfDiffX, y, x + halfDiffX, yAxisValue, paint);
			} else {
				float startX = x - seriesCount * halfDiffX + seriesIndex * 2 * halfDiffX;
				drawBar(canvas, startX, y, startX + 2 * halfDiffX, yAxisValue, paint);
			}
		}
	}

	private static void drawBar(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
		canvas.drawRect(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom), paint);
	}

	/** Half a bar's width: half the spacing of the points, shared by the series unless stacked, less the bar spacing. */
	private float halfDiffX(float[] points, int seriesCount) {
		int length = points.length;
		float halfDiffX = length > 2 ? (points[length - 2] - points[0]) / (length - 2) : 10f;
		if (halfDiffX == 0f) {
			halfDiffX = 10f;
		}
		if (mType != Type.STACKED) {
			halfDiffX /= Math.max(seriesCount, 1);
		}
		return (float) (halfDiffX / (1 + mRenderer.getBarSpacing()));
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return SHAPE_WIDTH;
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex,
			Paint paint) {
		canvas.drawRect(x, y - SHAPE_WIDTH / 2f, x + SHAPE_WIDTH, y + SHAPE_WIDTH / 2f, paint);
	}
}
