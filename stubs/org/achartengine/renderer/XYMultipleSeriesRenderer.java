// Replacement of AChartEngine (org.achartengine), written from the app's callers: the axes, labels, ranges and orientation of an XY chart.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	/** An axis end not set: taken from the data. */
	static final double NOT_SET = Double.MAX_VALUE;

	private String mXTitle = "";
	private String mYTitle = "";
	private double mXAxisMin = NOT_SET;
	private double mXAxisMax = -NOT_SET;
	private double mYAxisMin = NOT_SET;
	private double mYAxisMax = -NOT_SET;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();
	private double mBarSpacing;
	private int mMarginsColor = NO_COLOR;
	private Orientation mOrientation = Orientation.HORIZONTAL;
	private float mPointSize = 3f;
	private double[] mPanLimits;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private Align mXLabelsAlign = Align.CENTER;
	private Align mYLabelsAlign = Align.CENTER;
	private int mXLabelsColor = NO_COLOR;
	private int mYLabelsColor = NO_COLOR;
	private boolean mDisplayChartValues;

	public String getXTitle() {
		return mXTitle;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	boolean isMinXSet() {
		return mXAxisMin != NOT_SET;
	}

	boolean isMaxXSet() {
		return mXAxisMax != -NOT_SET;
	}

	boolean isMinYSet() {
		return mYAxisMin != NOT_SET;
	}

	boolean isMaxYSet() {
		return mYAxisMax != -NOT_SET;
	}

	/** The x range as set, or {min, max} of the data where unset. */
	public double[] xRange(double dataMin, double dataMax) {
		return new double[] { isMinXSet() ? mXAxisMin : dataMin, isMaxXSet() ? mXAxisMax : dataMax };
	}

	/** The y range as set, or {min, max} of the data where unset. */
	public double[] yRange(double dataMin, double dataMax) {
		return new double[] { isMinYSet() ? mYAxisMin : dataMin, isMaxYSet() ? mYAxisMax : dataMax };
	}

	/** How many numeric x labels to draw (0: only the text labels). */
	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		mXTextLabels.clear();
	}

	public Double[] getXTextLabelLocations() {
		return mXTextLabels.keySet().toArray(new Double[0]);
	}

	public String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}

	public void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public void clearYTextLabels() {
		mYTextLabels.clear();
	}

	public Double[] getYTextLabelLocations() {
		return mYTextLabels.keySet().toArray(new Double[0]);
	}

	public String getYTextLabel(Double y) {
		return mYTextLabels.get(y);
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public Orientation getOrientation() {
		return mOrientation;
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	/** {minX, maxX, minY, maxY} that panning keeps within, or null. */
	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setPanLimits(double[] limits) {
		mPanLimits = limits;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public boolean isPanYEnabled() {
		return mPanYEnabled;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public boolean isZoomXEnabled() {
		return mZoomXEnabled;
	}

	public boolean isZoomYEnabled() {
		return mZoomYEnabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
	}

	public Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXLabelsAlign(Align align) {
		mXLabelsAlign = align;
	}

	public Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		mYLabelsAlign = align;
	}

	/** The x label colour, or the labels colour when none is set. */
	public int getXLabelsColor() {
		return mXLabelsColor != NO_COLOR ? mXLabelsColor : getLabelsColor();
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	/** The y label colour, or the labels colour when none is set. */
	public int getYLabelsColor() {
		return mYLabelsColor != NO_COLOR ? mYLabelsColor : getLabelsColor();
	}

	/** Sets the colour of the labels of the y axis with that index (this replacement has one y axis). */
	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor = color;
	}

	/** Values are written at every point of every series. */
	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}
}
