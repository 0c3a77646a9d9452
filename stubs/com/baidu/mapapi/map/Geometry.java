// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: the shape of a graphic.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	GeoPoint[] polyLine;

	public void setPolyLine(GeoPoint[] points) {
		this.polyLine = points;
	}
}
