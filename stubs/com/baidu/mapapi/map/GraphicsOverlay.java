// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: draws graphics (poly lines) over the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final MapView mapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/** Adds a graphic; returns its id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		mapView.refresh();
		return graphics.size();
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		paint.setStyle(Paint.Style.STROKE);
		for (Graphic g : graphics) {
			if (g.geometry == null || g.geometry.polyLine == null || g.symbol == null) {
				continue;
			}
			paint.setColor(g.symbol.lineColor != null ? g.symbol.lineColor.argb() : android.graphics.Color.BLUE);
			paint.setStrokeWidth(g.symbol.lineWidth);
			Point last = null;
			for (com.baidu.platform.comapi.basestruct.GeoPoint gp : g.geometry.polyLine) {
				Point p = view.toPixels(gp);
				if (last != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
		}
	}
}
