// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: the style a graphic is drawn in.
package com.baidu.mapapi.map;

public class Symbol {
	Color lineColor;
	int lineWidth = 1;

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}

	/** A colour (0-255 per channel); made as symbol.new Color(). */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		int argb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}
}
