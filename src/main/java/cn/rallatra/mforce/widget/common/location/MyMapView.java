/*
 * Map view that, once it has points, zooms on every layout pass so they all fit. onLayout converts
 * the points to microdegrees, finds their bounding box and asks the controller to zoom to that box
 * enlarged by 10%.
 */
package cn.rallatra.mforce.widget.common.location;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MyMapView extends MapView {

    private MapController mapController;
    private ArrayList<MapPoint> points;

	public MyMapView(Context context) {
		super(context);
        mapController = getController();
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mapController = getController();
	}

	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mapController = getController();
	}

    /**
     * 设置点数据
     */
    public final void setPoints(ArrayList<MapPoint> points) {
        // Only stores the list; it is used on the next layout pass.
        this.points = points;
    }

    public final MapController getMapController() {
        return mapController;
    }

    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (points != null && !points.isEmpty()) {
            // The start values are the opposite limits of the valid ranges, e.g. latTop starts at
            // -90 degrees, so the first point replaces all four.
            int latTop = -90000000, latBottom = 90000000;
            int lonLeft = 180000000, lonRight = -180000000;
            GeoPoint p = null;
            List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
            for (MapPoint point : points) {
                double latitude = point.getLatitude();
                double longitude = point.getLongitude();
                int latE6 = (int) (latitude * 1E6);
                int lonE6 = (int) (longitude * 1E6);
                p = new GeoPoint(latE6, lonE6);
                geoPoints.add(p);
            }
            // Keeps only the extremes: for latitudes 39.9 and 40.0, latTop ends at 40000000 and
            // latBottom at 39900000.
            for (GeoPoint point : geoPoints) {
                latTop = Math.max(latTop, point.getLatitudeE6());
                latBottom = Math.min(latBottom, point.getLatitudeE6());
                lonLeft = Math.min(lonLeft, point.getLongitudeE6());
                lonRight = Math.max(lonRight, point.getLongitudeE6());
            }

            // The factor 1.1 adds a 10% margin, so that 100000 span becomes 110000; a single point
            // gives a span of 0.
            int latSpan = (int) (Math.abs(latTop - latBottom) * 1.1);
            int lonSpan = (int) (Math.abs(lonRight - lonLeft) * 1.1);

            // Only the span is set here; no centre point is given.
            mapController.zoomToSpan(latSpan, lonSpan);
		}
	}
}
