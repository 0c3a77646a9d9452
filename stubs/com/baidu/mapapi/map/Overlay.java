// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: something a MapView draws over its (plain) map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	/** Draws this overlay on the map view's canvas; an overlay of the app's own draws nothing here. */
	void draw(Canvas canvas, MapView mapView) {
	}
}
