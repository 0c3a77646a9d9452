// Replacement of AChartEngine (org.achartengine), written from the app's callers: the zoom listener type of ITouchHandler (this replacement does not zoom, so nothing calls it).
package org.achartengine.tools;

/**
 * No methods, unlike AChartEngine's zoomApplied and zoomReset.
 */
public interface ZoomListener {
}
