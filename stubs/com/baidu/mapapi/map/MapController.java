// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: moves and zooms a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Moves to the point (the stand-in does not animate). */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public float setZoom(float zoom) {
		return mapView.setZoomLevel(zoom);
	}

	public int setZoom(int zoom) {
		return (int) mapView.setZoomLevel(zoom);
	}

	/** Zooms so that a span of latitude and longitude (micro-degrees) fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		mapView.scrollEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mapView.zoomEnabled = enabled;
	}
}
