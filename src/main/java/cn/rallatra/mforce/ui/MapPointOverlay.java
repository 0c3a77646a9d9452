/*
 * Map overlay holding one marker item, labelled "P3", built from the GeoPoint given to the
 * constructor. createItem and size serve the overlay's list by index.
 */
package cn.rallatra.mforce.ui;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

final class MapPointOverlay extends ItemizedOverlay<OverlayItem> {

	// 用MapView构造ItemizedOverlay
	public MapPointOverlay(Drawable defaultMarker, MapView mapView, GeoPoint point3) {
		super(defaultMarker, mapView);
		this.point = point3;
		// 用OverlayItem准备Overlay数据
		points.add(new OverlayItem(point, "P3", "point3"));
	}

	private GeoPoint point;
	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor adds the item.
	 */
	private List<OverlayItem> points = new ArrayList<OverlayItem>();

	@Override
	protected OverlayItem createItem(int i) {
		return points.get(i);
	}

	/**
	 * After this call the list is null, and both size and createItem dereference it, so neither
	 * may be called afterwards.
	 */
	public void clearPoints() {
		if (points != null) {
			points.clear();
			points = null;
		}
	}

	@Override
	protected boolean onTap(int i) {
		return super.onTap(i);
	}

	@Override
	public int size() {
		return points.size();
	}
}
