/*
 * Shows a list of points as markers titled with their names and pops up a bitmap of the name when
 * a marker is tapped. setData takes the list, builds a popup whose click reports the tapped index,
 * adds the markers and then inflates the popup view that onTap draws from. selectedIndex is
 * written by onTap and read by MarkerPopupListener.
 */
package cn.rallatra.mforce.widget.common.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * 地图点Overlay
 */
public final class MarkerOverlay extends PopupOverlayBase {

    // 点击的项
    int selectedIndex;
    private ArrayList<MapPoint> points;

    public MarkerOverlay(Context context, Drawable marker, MapView mapView) {
        super(context, marker, mapView);
    }

    @Override
    public final void setData(Object data) {
        // The list is cast, not copied, so clearItems later empties the caller's own list.
        points = (ArrayList<MapPoint>) data;
        // 弹出窗
        popupOverlay = new PopupOverlay(mapView, new MarkerPopupListener(this));
        addItems();
        initPopupView();
    }

    @Override
    protected final void addItems() {
        for (MapPoint point : points) {
             double latitude = point.getLatitude();
             double longitude = point.getLongitude();
             String name = point.name;
             GeoPoint p = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
             OverlayItem item = new OverlayItem(p, name, "");
             addItem(item);
        }

        // Each call adds this overlay to the map's overlay list again.
        mapView.getOverlays().add(this);
    }

    /**
     * Only the point list is dropped; markers already added to the overlay stay.
     */
    public final void clearItems() {
        if (points != null) {
            points.clear();
            points = null;
        }
    }

    @Override
    protected final boolean onTap(int index) {
        // Remembered so that a later click on the popup reports this marker's index.
        selectedIndex = index;
        OverlayItem item = getItem(index);
        popupText.setText(item.getTitle());
        Bitmap bitmap = viewToBitmap(popupContainer);
        // The popup is anchored at the marker with an offset of 32; returning true marks the tap
        // as handled.
        popupOverlay.showPopup(bitmap, item.getPoint(), 32);
        return true;
    }

    @Override
    public final boolean onTap(GeoPoint geoPoint, MapView mapView) {
        return super.onTap(geoPoint, mapView);
     }
}
