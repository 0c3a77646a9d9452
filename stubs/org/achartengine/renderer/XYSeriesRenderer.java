// Replacement of AChartEngine (org.achartengine), written from the app's callers: how one line series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Starts null, unlike AChartEngine's PointStyle.POINT.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean mFillPoints;
	private float mLineWidth = 1f;
	private PointStyle mPointStyle;

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}
}
