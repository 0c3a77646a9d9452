/*
 * Lets the user pick a position by dragging a map, then shows the street address for the point
 * under the map centre. BaseLocation supplies the shared map view, map controller, location helper
 * and locationData that every method here reads or writes. initLocationOverlay starts a
 * LocationFinder and shows the progress spinner. A type-1 location result draws the arrow overlay
 * and shows the name. Dragging shows the spinner and lifts the pin icon. Releasing copies the map
 * centre into locationData and asks for reverse geocoding, and the address then arrives in
 * onAddressResult. initTitleBar must run before initMap, because initMap hides popView, which
 * initTitleBar assigns.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.widget.common.location.AddressListener;
import cn.rallatra.mforce.widget.common.location.AddressResult;
import cn.rallatra.mforce.widget.common.location.LocationFinder;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.LocationInfo;
import cn.rallatra.mforce.widget.common.location.LocationListener;
import cn.soldalix.mforce.R;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 选择位置类，实现位置选择
 */
public class Location extends BaseLocation implements View.OnClickListener, View.OnTouchListener, AddressListener, LocationListener {
    /**
     * Popup above the pin: holds either popProgress while an address is pending or popText with
     * the resolved name, never both.
     */
    private View popView;
    private ProgressBar popProgress;
    private TextView popText;
    /**
     * Rebuilt on every release and on every type-1 location result, so it marks locationData as it
     * was when built.
     */
    private MapPointOverlay arrowOverlay;
    private ImageView locationIcon;

    public static Intent createPickLocationIntent(Context context) {
        return new Intent(context, Location.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no location result or touch release ever built the overlay.
        if (arrowOverlay != null) {
            arrowOverlay.clearPoints();
        }
    }

    /**
     * Counterpart of showProgress: the two toggle the same pair of views in opposite directions.
     */
    private void showPopText() {
        popView.setVisibility(View.VISIBLE);
        popText.setVisibility(View.VISIBLE);
        popText.setText(this.locationData.getName());
        popProgress.setVisibility(View.GONE);
    }

    private void showProgress() {
        popView.setVisibility(View.VISIBLE);
        popProgress.setVisibility(View.VISIBLE);
        popText.setVisibility(View.GONE);
    }

    /**
     * Must be called after locationData is updated, since the overlay is placed at
     * toGeoPoint(locationData) at construction time.
     */
    private void initArrowOverlay() {
        Drawable drawable = getResources().getDrawable(R.drawable.location_arrows);
        // A Drawable with unset bounds has zero size and draws nothing, so the bounds are set to
        // its natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        arrowOverlay = new MapPointOverlay(drawable, mapView, toGeoPoint(this.locationData));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN is ignored and every ACTION_MOVE restarts the lift animation. Every other
        // action, such as ACTION_UP or ACTION_CANCEL, commits the map centre as the new position.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                showProgress();
                // Moves the icon from a 0.1-pixel offset to 30 pixels upward over 500 ms; without
                // fillAfter it snaps back when the animation ends.
                Animation translateAnimation = new TranslateAnimation(0.1f, 0, 0.1f, -30f);
                translateAnimation.setDuration(500);
                locationIcon.startAnimation(translateAnimation);
                break;
            }
            default: {
                GeoPoint geoPoint = mapView.getMapCenter();
                mapView.getOverlays().clear();
                // GeoPoint stores microdegrees as ints, so dividing by 1E6 gives degrees, e.g.
                // 39916527 becomes "39.916527"; locationData keeps both coordinates as strings.
                this.locationData.setLatitude(String.valueOf(((double) geoPoint.getLatitudeE6()) / 1E6));
                this.locationData.setLongitude(String.valueOf(((double) geoPoint.getLongitudeE6()) / 1E6));
                // The address arrives later in onAddressResult, which sets the name and replaces
                // the progress with text.
                locationHelper.reverseGeocode(geoPoint);
                initArrowOverlay();
                mapView.getOverlays().add(arrowOverlay);
                mapController.setCenter(geoPoint);
            }
        }
        // Returning false leaves the event unconsumed, so the map view still pans with the drag.
        return false;
    }

    @Override
    public final void onAddressResult(int _locationType, AddressResult addressResult) {
        // Only type 1 is handled; for any other type the name is not set and the spinner stays
        // visible.
        switch (_locationType) {
            case 1: {
                this.locationData.setName(addressResult.getAddress());
                showPopText();
            }
        }

    }

    @Override
    public final void onLocationResult(int _locationType, LocationInfo locationInfo) {
        // The overlay and text are built after the base class call, from whatever locationData
        // then holds.
        super.onLocationResult(_locationType, locationInfo);
        switch (_locationType) {
            case 1: {
                mapView.getOverlays().clear();
                initArrowOverlay();
                mapView.getOverlays().add(arrowOverlay);
                showPopText();
            }
        }
    }

    @Override
    protected final void showLocation(Position _position) {
        // The _position argument is not used; both calls take locationData, with setCenter jumping
        // and animateTo then moving smoothly to the same point.
        hideLoadingView();
        mapController.setCenter(toGeoPoint(this.locationData));
        mapController.animateTo(toGeoPoint(this.locationData));
    }

    @Override
    protected final String getSendButtonText() {
        return getString(R.string.send);
    }

    @Override
    protected final void initTitleBar() {
        super.initTitleBar();
        popView = findViewById(R.id.pop_view);
        popProgress = (ProgressBar) findViewById(R.id.pop_view_progressbar);
        popText = (TextView) findViewById(R.id.txt_location_pop);
        locationIcon = (ImageView) findViewById(R.id.location);
    }

    @Override
    protected final void initMap() {
        super.initMap();
        this.mapView.setOnTouchListener(this);
        popView.setVisibility(View.GONE);
    }

    @Override
    protected final void initLocationOverlay() {
        // This activity is passed as both the address listener and the location listener, so
        // results come back to onAddressResult and onLocationResult.
        locationHelper = new LocationFinder(getApplicationContext(), this, this);
        LocationHelper helper = LocationHelper.getInstance(getApplicationContext());
        this.locationHelper.configure(helper.getMapKey());
        this.locationHelper.start();
        // The spinner stays up until the first type-1 location result calls showPopText.
        showProgress();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.location;
    }
}
