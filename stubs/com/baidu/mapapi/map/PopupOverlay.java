// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: a bitmap shown above a point of the map until hidden; tapping it tells the listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.addPopup(this);
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.refresh();
	}

	public void hidePop() {
		bitmap = null;
		point = null;
		mapView.refresh();
	}

	private Rect bounds(MapView view) {
		Point p = view.toPixels(point);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		return new Rect(p.x - w / 2, p.y - yOffset - h, p.x + w / 2 + (w & 1), p.y - yOffset);
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		if (bitmap != null && point != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, bounds(view), null);
		}
	}

	/** True when the tap hit this popup (and the listener was told). */
	boolean tap(MapView view, int x, int y) {
		if (bitmap != null && point != null && bounds(view).contains(x, y)) {
			if (listener != null) {
				listener.onClickedPopup(0);
			}
			return true;
		}
		return false;
	}
}
