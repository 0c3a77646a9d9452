// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: markers (the given drawable) at the points of its items; a tap on one calls onTap(index),
// elsewhere onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final MapView mapView;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.marker = defaultMarker;
		this.mapView = mapView;
	}

	protected Item createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	public void addItem(Item item) {
		items.add(item);
		if (mapView != null) {
			mapView.refresh();
		}
	}

	public Item getItem(int index) {
		return createItem(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	private Rect markerBounds(MapView view, GeoPoint point) {
		Point p = view.toPixels(point);
		int w = marker != null ? Math.max(marker.getIntrinsicWidth(), 1) : 24;
		int h = marker != null ? Math.max(marker.getIntrinsicHeight(), 1) : 24;
		return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		if (marker == null) {
			return;
		}
		for (int i = 0; i < size(); i++) {
			Item item = getItem(i);
			if (item != null && item.getPoint() != null) {
				marker.setBounds(markerBounds(view, item.getPoint()));
				marker.draw(canvas);
			}
		}
	}

	/** The index of the item whose marker holds the screen point, or -1. */
	int hit(MapView view, int x, int y) {
		for (int i = size() - 1; i >= 0; i--) {
			Item item = getItem(i);
			if (item != null && item.getPoint() != null && markerBounds(view, item.getPoint()).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}
}
