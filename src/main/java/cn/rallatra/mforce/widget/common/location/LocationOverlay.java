package cn.rallatra.mforce.widget.common.location;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay holding one marker, at the Location screen's current point when it is built or
 * initialised.
 */
final class LocationOverlay extends ItemizedOverlay<OverlayItem> {

    private final Location owner;
    private List<OverlayItem> points = new ArrayList<OverlayItem>();

    LocationOverlay(Location owner, Drawable marker, MapView mapView) {
        super(marker, mapView);
        this.owner = owner;
        // The address may be null; MapTouchListener clears it before the overlay is rebuilt.
        points.add(new OverlayItem(Location.toGeoPoint(owner.currentPoint), owner.currentPoint.address, ""));
    }

    /**
     * Moves the marker to the owner's current point.
     */
    final void init() {
        // recycle sets the list to null, so init rebuilds it before use.
        if (points == null) {
            points = new ArrayList<OverlayItem>();
        }
        points.clear();
        points.add(new OverlayItem(Location.toGeoPoint(owner.currentPoint), owner.currentPoint.address, ""));
        // Redraws the map so the moved marker shows.
        if (owner.mapView != null) {
            owner.mapView.refresh();
        }
    }

    /** The marker's point, null after recycle. */
    final GeoPoint getCenter() {
        return (points != null && !points.isEmpty()) ? points.get(0).getPoint() : null;
    }

    /**
     * After this the overlay holds no marker.
     */
    final void recycle() {
        if (points != null) {
            points.clear();
            points = null;
        }
    }

    @Override
    protected OverlayItem createItem(int i) {
        return points.get(i);
    }

    @Override
    public int size() {
        // 0 after recycle, so the map has no item to draw.
        return points != null ? points.size() : 0;
    }
}
