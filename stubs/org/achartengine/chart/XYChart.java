// Replacement of AChartEngine (org.achartengine), written from the app's callers:
// an XY chart (line or bar) with axes, numeric and text labels, grids, title, legend and a
// horizontal or (rotated) vertical orientation; subclasses draw the series.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class XYChart extends AbstractChart {

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;

	/** The current x range once panned; null follows the renderer. */
	private double[] pannedX;
	private double lastXPixelsPerUnit;

	/** Where each drawn point went, for hit tests: series, point, x, y in the (unrotated) plot. */
	private final List<float[]> clickablePoints = new ArrayList<float[]>();
	private boolean rotated;
	private int lastX;
	private int lastY;
	private int lastWidth;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex);

	private double[] dataRange(boolean x) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double v = x ? series.getX(i) : series.getY(i);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (min > max) {
			return new double[] { 0, 1 };
		}
		if (min == max) {
			return new double[] { min - 1, max + 1 };
		}
		return new double[] { min, max };
	}

	private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
		if (text == null) {
			return;
		}
		String[] lines = text.split("\n");
		float lineHeight = paint.getTextSize();
		if (rotated) {
			// labels stay upright while the plot is turned
			canvas.save();
			canvas.rotate(-90, x, y);
		}
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + i * lineHeight, paint);
		}
		if (rotated) {
			canvas.restore();
		}
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(mRenderer.isAntialiasing());
		rotated = mRenderer.getOrientation() == XYMultipleSeriesRenderer.Orientation.VERTICAL;
		lastX = x;
		lastY = y;
		lastWidth = width;
		int seriesCount = mDataset.getSeriesCount();
		String[] titles = new String[seriesCount];
		for (int i = 0; i < seriesCount; i++) {
			titles[i] = mDataset.getSeriesAt(i).getTitle();
		}
		int legendSize = 0;
		if (mRenderer.isShowLegend()) {
			legendSize = mRenderer.getLegendHeight() > 0 ? mRenderer.getLegendHeight() : height / 5;
			if (mRenderer.isFitLegend()) {
				legendSize = drawLegend(canvas, mRenderer, titles, x, x + width, y, width, height, legendSize, paint, true);
			}
		}

		drawBackground(mRenderer, canvas, x, y, width, height, paint, false, DefaultRenderer.NO_COLOR);

		canvas.save();
		int vx = x;
		int vy = y;
		int vw = width;
		int vh = height - legendSize;
		if (rotated) {
			// drawn as a horizontal chart in a (height x width) area, turned 90 degrees clockwise
			canvas.translate(x + width, y);
			canvas.rotate(90);
			vx = 0;
			vy = 0;
			vw = height - legendSize;
			vh = width;
		}
		int[] margins = mRenderer.getMargins();
		int left = vx + margins[1];
		int top = vy + margins[0];
		int right = vx + vw - margins[3];
		int bottom = vy + vh - margins[2];
		if (right <= left || bottom <= top) {
			canvas.restore();
			return;
		}

		double[] xr = pannedX != null ? pannedX : mRenderer.xRange(dataRange(true)[0], dataRange(true)[1]);
		double[] yr = mRenderer.yRange(dataRange(false)[0], dataRange(false)[1]);
		double minX = xr[0];
		double maxX = xr[1] > xr[0] ? xr[1] : xr[0] + 1;
		double minY = yr[0];
		double maxY = yr[1] > yr[0] ? yr[1] : yr[0] + 1;
		double xPixelsPerUnit = (right - left) / (maxX - minX);
		double yPixelsPerUnit = (bottom - top) / (maxY - minY);
		lastXPixelsPerUnit = xPixelsPerUnit;

		// series, kept inside the plot
		clickablePoints.clear();
		float yAxisValue = (float) Math.min(bottom, bottom + yPixelsPerUnit * minY);
		for (int s = 0; s < seriesCount && s < mRenderer.getSeriesRendererCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			int count = series.getItemCount();
			if (count == 0) {
				continue;
			}
			float[] points = new float[count * 2];
			for (int i = 0; i < count; i++) {
				points[2 * i] = (float) (left + xPixelsPerUnit * (series.getX(i) - minX));
				points[2 * i + 1] = (float) (bottom - yPixelsPerUnit * (series.getY(i) - minY));
				clickablePoints.add(new float[] { s, i, points[2 * i], points[2 * i + 1] });
			}
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
			canvas.save();
			canvas.clipRect(new RectF(left, top, right, bottom));
			paint.setStyle(Paint.Style.FILL);
			drawSeries(canvas, paint, points, seriesRenderer, yAxisValue, s, 0);
			canvas.restore();
			if (seriesRenderer.isDisplayChartValues() || mRenderer.isDisplayChartValues()) {
				paint.setColor(seriesRenderer.getColor());
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(mRenderer.getLabelsTextSize());
				for (int i = 0; i < count; i++) {
					if (points[2 * i] >= left && points[2 * i] <= right) {
						drawText(canvas, format(series.getY(i)), points[2 * i], points[2 * i + 1] - 4, paint);
					}
				}
			}
		}

		// the margins are painted over anything drawn into them, as AChartEngine does
		if (mRenderer.getMarginsColor() != DefaultRenderer.NO_COLOR) {
			int marginsColor = mRenderer.getMarginsColor();
			drawBackground(mRenderer, canvas, vx, bottom, vw, vy + vh - bottom, paint, true, marginsColor);
			drawBackground(mRenderer, canvas, vx, vy, vw, top - vy, paint, true, marginsColor);
			drawBackground(mRenderer, canvas, vx, vy, left - vx, vh, paint, true, marginsColor);
			drawBackground(mRenderer, canvas, right, vy, vx + vw - right, vh, paint, true, marginsColor);
		}

		// y labels and horizontal grid
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getYLabelsAlign());
		List<Double> yLabels = labels(minY, maxY, mRenderer.getYLabels());
		for (Double label : yLabels) {
			float yPos = (float) (bottom - yPixelsPerUnit * (label - minY));
			paint.setColor(mRenderer.getYLabelsColor());
			drawText(canvas, format(label), left - 4, yPos - 2, paint);
			if (mRenderer.isShowGridY()) {
				paint.setColor(0x40808080);
				canvas.drawLine(left, yPos, right, yPos, paint);
			}
		}
		for (Double location : mRenderer.getYTextLabelLocations()) {
			if (location < minY || location > maxY) {
				continue;
			}
			float yPos = (float) (bottom - yPixelsPerUnit * (location - minY));
			paint.setColor(mRenderer.getYLabelsColor());
			drawText(canvas, mRenderer.getYTextLabel(location), left - 4, yPos - 2, paint);
			if (mRenderer.isShowGridY()) {
				paint.setColor(0x40808080);
				canvas.drawLine(left, yPos, right, yPos, paint);
			}
		}

		drawXLabels(labels(minX, maxX, mRenderer.getXLabels()), mRenderer.getXTextLabelLocations(), canvas, paint,
				left, top, bottom, xPixelsPerUnit, minX, maxX);

		// title
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(mRenderer.getChartTitleTextSize());
		drawText(canvas, mRenderer.getChartTitle(), vx + vw / 2f, vy + mRenderer.getChartTitleTextSize(), paint);

		if (mRenderer.isShowAxes()) {
			paint.setColor(mRenderer.getAxesColor());
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
		}
		canvas.restore();

		if (mRenderer.isShowLegend()) {
			drawLegend(canvas, mRenderer, titles, x, x + width, y, width, height, legendSize, paint, false);
		}
	}

	/** Numeric labels: count evenly spaced values from min to max (none for 0). */
	private static List<Double> labels(double min, double max, int count) {
		List<Double> labels = new ArrayList<Double>();
		if (count <= 0) {
			return labels;
		}
		double step = (max - min) / count;
		for (int i = 0; i <= count; i++) {
			labels.add(min + step * i);
		}
		return labels;
	}

	private static String format(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 100) / 100.0);
	}

	/** Draws the numeric and text x labels under the plot, with vertical grid lines when shown. */
	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int left,
			int top, int bottom, double xPixelsPerUnit, double minX, double maxX) {
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		float textY = bottom + mRenderer.getLabelsTextSize() * 4 / 3;
		for (Double label : xLabels) {
			float xPos = (float) (left + xPixelsPerUnit * (label - minX));
			paint.setColor(mRenderer.getXLabelsColor());
			drawText(canvas, format(label), xPos, textY, paint);
			if (mRenderer.isShowGridX()) {
				paint.setColor(0x40808080);
				canvas.drawLine(xPos, bottom, xPos, top, paint);
			}
		}
		for (Double location : xTextLabels) {
			if (location < minX || location > maxX) {
				continue;
			}
			float xPos = (float) (left + xPixelsPerUnit * (location - minX));
			paint.setColor(mRenderer.getXLabelsColor());
			drawText(canvas, mRenderer.getXTextLabel(location), xPos, textY, paint);
			if (mRenderer.isShowGridX()) {
				paint.setColor(0x40808080);
				canvas.drawLine(xPos, bottom, xPos, top, paint);
			}
		}
	}

	/**
	 * Moves the x range by a drag of dx screen pixels, within the renderer's pan limits. Returns
	 * false when panning along x is off.
	 */
	public boolean panX(float dx) {
		if (!mRenderer.isPanXEnabled() || lastXPixelsPerUnit <= 0) {
			return false;
		}
		double[] current = pannedX != null ? pannedX
				: mRenderer.xRange(dataRange(true)[0], dataRange(true)[1]);
		double shift = -dx / lastXPixelsPerUnit;
		double min = current[0] + shift;
		double max = current[1] + shift;
		double[] limits = mRenderer.getPanLimits();
		if (limits != null && limits.length >= 2) {
			if (min < limits[0]) {
				max += limits[0] - min;
				min = limits[0];
			}
			if (max > limits[1]) {
				min -= max - limits[1];
				max = limits[1];
			}
		}
		pannedX = new double[] { min, max };
		return true;
	}

	boolean isRotated() {
		return rotated;
	}

	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint) {
		float px = screenPoint.getX();
		float py = screenPoint.getY();
		if (rotated) {
			float vx = py - lastY;
			float vy = lastX + lastWidth - px;
			px = vx;
			py = vy;
		}
		float buffer = mRenderer.getSelectableBuffer();
		float[] best = null;
		float bestDistance = Float.MAX_VALUE;
		for (float[] p : clickablePoints) {
			float dx = p[2] - px;
			float dy = p[3] - py;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// bars are hit anywhere along their x, lines near their points
			if (Math.abs(dx) <= buffer && (this instanceof BarChart || Math.abs(dy) <= buffer) && distance < bestDistance) {
				best = p;
				bestDistance = distance;
			}
		}
		if (best == null) {
			return null;
		}
		XYSeries series = mDataset.getSeriesAt((int) best[0]);
		int index = (int) best[1];
		return new SeriesSelection((int) best[0], index, series.getX(index), series.getY(index));
	}
}
