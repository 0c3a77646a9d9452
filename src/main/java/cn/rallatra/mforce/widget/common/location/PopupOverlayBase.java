/*
 * Overlay for one Position: it places a marker and at once shows a popup with the position's name.
 * setData stores the position, creates a popup whose clicks are ignored, inflates the popup
 * layout, then adds the item and this overlay to the map. Subclasses reuse the popup view fields,
 * viewToBitmap and the item click listener.
 */
package cn.rallatra.mforce.widget.common.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.Position;
import cn.soldalix.mforce.R;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlayBase extends ItemizedOverlay {
    protected View popupView;
    protected PopupOverlay popupOverlay;
    protected TextView popupText;
    protected LinearLayout popupContainer;
    private Position data;
    protected Context context;
    protected MapView mapView;
    protected ItemClickListener itemClickListener;

    public PopupOverlayBase(Context context, Drawable marker, MapView mapView) {
        super(marker, mapView);
        this.context = context;
        this.mapView = mapView;
    }

    /**
     * Turns a view that is not attached to a window into a bitmap: the old cache is dropped so new
     * text gets drawn, the view is measured with no size limit and laid out at its natural size,
     * then its drawing cache is read.
     */
    protected static Bitmap viewToBitmap(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache(true);
    }

    public final void setItemClickListener(ItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setData(Object data) {
        this.data = (Position) data;
        // 弹出窗
        this.popupOverlay = new PopupOverlay(mapView, new BasePopupClickListener(this));
        // Must come before addItems, which writes into popupText.
        initPopupView();
        addItems();
    }

    protected void addItems() {
        if (data != null) {
            // Position holds coordinates as strings; non-numeric text makes parseDouble throw
            // NumberFormatException, and null makes it throw NullPointerException.
            double latitude = Double.parseDouble(data.getLatitude());
            double longitude = Double.parseDouble(data.getLongitude());
            String name = data.getName();
            GeoPoint p = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
            OverlayItem item = new OverlayItem(p, name, "");
            // 弹出位置
            popupText.setText(name);
            Bitmap bitmap = viewToBitmap(popupContainer);
            // The popup is shown before the item is added, anchored at the item's point.
            popupOverlay.showPopup(bitmap, item.getPoint(), 32);

            addItem(item);
        }
        // Runs even when data is null, so an overlay with no items is still added to the map.
        mapView.getOverlays().add(this);
    }

    protected final void initPopupView() {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.location_popup_view, null);
        popupContainer = (LinearLayout) popupView.findViewById(R.id.pop_view);
        popupText = (TextView) popupView.findViewById(R.id.pop_txt_location);
    }
}
