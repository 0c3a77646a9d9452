// Replacement of AChartEngine (org.achartengine), written from the app's callers: the settings shared by all charts, and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	/** Marks "no colour set". */
	public static final int NO_COLOR = 0;

	private String mChartTitle = "";
	private float mChartTitleTextSize = 15f;
	private int mBackgroundColor = Color.BLACK;
	private boolean mApplyBackgroundColor;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10f;
	private float mLegendTextSize = 12f;
	private boolean mShowLegend = true;
	private boolean mShowLabels = true;
	private boolean mShowAxes = true;
	private boolean mShowGridX;
	private boolean mShowGridY;
	private boolean mAntialiasing = true;
	private boolean mFitLegend;
	private int mLegendHeight;
	private float mScale = 1f;
	private boolean mClickEnabled;
	private int mSelectableBuffer = 15;
	private boolean mZoomButtonsVisible;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	/**
	 * This stub has no setter, so pie labels are always drawn; AChartEngine's setShowLabels can
	 * turn them off.
	 */
	public boolean isShowLabels() {
		return mShowLabels;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public void setShowAxes(boolean show) {
		mShowAxes = show;
	}

	public boolean isShowGridX() {
		return mShowGridX;
	}

	public void setShowGridX(boolean show) {
		mShowGridX = show;
	}

	public boolean isShowGridY() {
		return mShowGridY;
	}

	public void setShowGridY(boolean show) {
		mShowGridY = show;
	}

	/** Both grids. */
	public void setShowGrid(boolean show) {
		mShowGridX = show;
		mShowGridY = show;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public boolean isFitLegend() {
		return mFitLegend;
	}

	public void setFitLegend(boolean fit) {
		mFitLegend = fit;
	}

	/**
	 * This stub has no setter, so this stays 0 and the legend takes a fifth of the height unless
	 * fitted; AChartEngine has setLegendHeight.
	 */
	public int getLegendHeight() {
		return mLegendHeight;
	}

	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public boolean isClickEnabled() {
		return mClickEnabled;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	public int getSelectableBuffer() {
		return mSelectableBuffer;
	}

	public void setSelectableBuffer(int buffer) {
		mSelectableBuffer = buffer;
	}

	public boolean isZoomButtonsVisible() {
		return mZoomButtonsVisible;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	/** Top, left, bottom, right. */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}
}
