/*
 * Builds a clickable multi-line chart view from per-series integer lists and per-series x-axis
 * label lists. createLineChart derives colours and reports them to the static listener, finds the
 * y maximum and the longest label count, configures one shared renderer, turns each series into an
 * XYSeries at x = 1..n, and wraps the resulting MultipleLineChart in a TouchChartView with a
 * ChartClickListener. setListener must be called before createLineChart, since the listener is
 * invoked without a null check.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 折线表盘生成工厂.
 * 
 * 
 */
public final class LineChartFactory {
	/**
	 * Static, so it is shared by every chart built here; the last value set wins.
	 */
	private static ColorArrayListener listener;

	/**
	 * Reads the first dataPointCount points of each series, bounded by that series' own size. For
	 * [[3,9],[4]] with count 2 it returns 9; if every value read is 0 or there is no series, it
	 * returns 5000, so the y axis always gets a positive range.
	 */
	private static Integer getMaxValue(ArrayList<ArrayList<Integer>> datas, int dataPointCount) {
		int maxY = 0;

		for (int i = 0; i < datas.size(); i++) {
			for (int j = 0; j < Math.min(dataPointCount, datas.get(i).size()); j++) {
				// Points beyond the first series' length or this series' own length are not read.
				maxY = Math.max(maxY, datas.get(i).get(j));
			}
		}

		return (maxY == 0) ? 5000 : maxY;
	}

	public static GraphicalView createLineChart(Context context, ArrayList<ArrayList<Integer>> datas,
			ArrayList<ArrayList<String>> legendLabels) {
		XYMultipleSeriesRenderer mTempRenderer = null;
		// A null or empty input is swapped for an empty list so the size calls below don't throw;
		// legendLabels gets no such guard.
		if (datas == null || datas.isEmpty()) {
			datas = new ArrayList<ArrayList<Integer>>();
		}

		int dataPointCount = datas.size() != 0 ? datas.get(0).size() : 0;
		// There is one colour per series, and this same array is later handed to
		// MultipleLineChart.
		int[] colors = createColors(datas.size());
		listener.onColorsChanged(colors);

		int maxY = getMaxValue(datas, dataPointCount);
		int legendIndex = 0;
		int maxLen = 0;

		// 查找X轴刻度数组最长的那一个
		for (int i = 0, len = legendLabels.size(); i < len; i++) {
			int len2 = legendLabels.get(i).size();
			if (maxLen < len2) {
				maxLen = len2;
				legendIndex = i;
			}
			maxLen = Math.max(maxLen, legendLabels.get(i).size());
		}
		maxLen = legendLabels.size() > 0 ? legendLabels.get(legendIndex).size() : 0;

		// Each pass builds a fresh renderer with one series renderer per label list and only the
		// last is kept; with no label lists it stays null, hence the fallback below.
		for (int k = 0, len2 = legendLabels.size(); k < len2; k++) {
			createColors(len2);
			mTempRenderer = buildRenderers(len2);
		}

		if (mTempRenderer == null) {
			mTempRenderer = new XYMultipleSeriesRenderer();
		}

		// Points sit at x = 1..maxLen, so bounds of 0.3 and maxLen + 0.7 pad each end: with 7
		// labels the axis runs from 0.3 to 7.7.
		double maxx = maxLen + 0.7;
		double maxy = maxY;
		double minx = 0.3;
		double miny = 0.00;

		mTempRenderer.setChartTitle("");
		mTempRenderer.setXTitle("");
		mTempRenderer.setYTitle("");

		mTempRenderer.setXAxisMin(minx);
		if (maxx > 0) {
			mTempRenderer.setXAxisMax(maxx);
		}
		mTempRenderer.setYAxisMin(miny);

		// Leaves 30 percent headroom above the highest point: a maximum of 5000 gives an axis top
		// of 6500.
		maxy *= 1.3;
		if (maxy > 0) {
			mTempRenderer.setYAxisMax(maxy);
		}
		mTempRenderer.setAxesColor(Color.GREEN);
		mTempRenderer.setShowAxes(false);
		mTempRenderer.setLabelsColor(Color.argb(225, 117, 117, 117));
		mTempRenderer.setAntialiasing(true);
		mTempRenderer.setLabelsTextSize(18F);
		mTempRenderer.setShowLegend(false);
		mTempRenderer.setLabelsTextSize(16F);
		mTempRenderer.setZoomEnabled(false, true);
		mTempRenderer.setPointSize(10);
		Paint paint = new Paint();
		// The left margin is the width of the formatted axis top, such as "6500.0", plus 20
		// pixels, measured with a default Paint rather than the label text size.
		float textWidth = paint.measureText(String.format("%.1f", Double.valueOf(maxy)));
		mTempRenderer.setMargins(new int[] { 0, (int) textWidth + 20, 0, 0 });
		mTempRenderer.setMarginsColor(Color.WHITE);
		mTempRenderer.setShowGridX(false);
		mTempRenderer.setShowGridY(true);
		mTempRenderer.setClickEnabled(true);
		mTempRenderer.setSelectableBuffer(30);
		mTempRenderer.setXLabels(0);
		mTempRenderer.setYLabels(0);
		mTempRenderer.setYLabelsColor(0, Color.argb(225, 117, 117, 117));
		mTempRenderer.setXLabelsColor(Color.argb(225, 117, 117, 117));
		mTempRenderer.setPanEnabled(false, false);// 禁止移动
		mTempRenderer.setZoomEnabled(false, false);
		mTempRenderer.setZoomButtonsVisible(false);

		mTempRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mTempRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		// Series are built after the margins are set because buildSeries may overwrite them with a
		// fixed 50-pixel left margin.
		XYMultipleSeriesDataset dataset = buildDataset(mTempRenderer, datas, maxLen, maxY);
		MultipleLineChart chart = new MultipleLineChart(dataset, mTempRenderer, context, datas, legendLabels, colors);

		// 默认选择第一个
		chart.setSelectIndex(0);
		chart.setSelectIndexValue(null);
		chart.setIntervalIdx(maxLen);
		chart.setMaxYValue(maxY);

		// TouchChartView records where a press starts so the click listener can resolve the tapped
		// point.
		final GraphicalView mChartView = new TouchChartView(context, chart);
		mChartView.repaint();
		mChartView.setOnClickListener(new ChartClickListener(mChartView, chart, datas));

		return mChartView;
	}

	/**
	 * Adds one XYSeries per input list, each padded or cut to seriesLength; with no lists, a
	 * single placeholder series is added.
	 */
	private static XYMultipleSeriesDataset buildDataset(XYMultipleSeriesRenderer renderer,
			ArrayList<ArrayList<Integer>> datas, int seriesLength, int maxY) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		if (datas == null || datas.size() <= 0) {
			dataset.addSeries(buildSeries(renderer, new ArrayList<Integer>(), seriesLength, maxY));
		} else {
			for (int index = 0; index < datas.size(); index++) {
				dataset.addSeries(buildSeries(renderer, datas.get(index), seriesLength, maxY));
			}
		}

		return dataset;
	}

	public static void setListener(ColorArrayListener listener) {
		LineChartFactory.listener = listener;
	}

	/**
	 * Up to 8 lines (the PALETTE size) get the PALETTE array itself, not a copy. With more, the
	 * first 8 come from the palette and each extra one is a random opaque colour, so those differ
	 * between calls.
	 */
	private static int[] createColors(int lineCount) {
		int[] colors;

		if (ChartColors.PALETTE.length < lineCount) {
			colors = new int[lineCount];
			System.arraycopy(ChartColors.PALETTE, 0, colors, 0, ChartColors.PALETTE.length);
			Random mRandom = new Random();
			int rgba;

			for (int i = ChartColors.PALETTE.length; i < lineCount; i++) {
				// Opaque alpha plus random red, green and blue bytes: multiplying by 65536 places
				// a byte in red, and by 256 in green.
				rgba = 0xFF000000;

				rgba += 65536 * mRandom.nextInt(256);
				rgba += mRandom.nextInt(256) * 256;
				rgba += mRandom.nextInt(256);

				colors[i] = rgba;
			}
		} else {
			colors = ChartColors.PALETTE;
		}

		return colors;
	}

	private static XYSeries buildSeries(XYMultipleSeriesRenderer renderer, ArrayList<Integer> series, int seriesLength,
			int maxY) {
		XYSeries xyseries = new XYSeries("");

		// x values start at 1. Points past the series' length are filled with 0.0, or with 5500
		// and a 50-pixel margin when maxY is 0.
		if (series != null && series.size() > 0) {
			int dataLength = series.size();
			for (int k = 0; k < seriesLength; k++) {
				if (k < dataLength) {
					xyseries.add(k + 1, series.get(k));
				} else {
					if (0 == maxY) {
						xyseries.add(k + 1, 5500.00);
						renderer.setMargins(new int[] { 0, 50, 0, 0 });
					} else {
						xyseries.add(k + 1, 0.0);
					}
				}
			}
		} else {
			// A null or empty series yields seriesLength points, all at 5500, and resets the left
			// margin to 50.
			for (int k = 0; k < seriesLength; k++) {
				xyseries.add(k + 1, 5500.00);
				renderer.setMargins(new int[] { 0, 50, 0, 0 });
			}
		}

		return xyseries;
	}

	/**
	 * Every line renderer is transparent, 5 wide, with filled circle points; no visible line
	 * colour is set here.
	 */
	private static XYMultipleSeriesRenderer buildRenderers(int length) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		for (int i = 0; i < length; i++) {
			XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
			xyRenderer.setColor(Color.TRANSPARENT);
			xyRenderer.setLineWidth(5F);
			xyRenderer.setPointStyle(PointStyle.CIRCLE);
			xyRenderer.setFillPoints(true);
			renderer.addSeriesRenderer(xyRenderer);
		}

		return renderer;
	}
}
