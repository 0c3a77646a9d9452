// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: a shape with its style.
package com.baidu.mapapi.map;

public class Graphic {
	final Geometry geometry;
	final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
