// Replacement of AChartEngine (org.achartengine), written from the app's callers: how the points of a line are marked.
package org.achartengine.chart;

/**
 * Only CIRCLE exists here; AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
 */
public enum PointStyle {
	CIRCLE
}
