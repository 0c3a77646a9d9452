/*
 * Shows a map in one of two modes, chosen by whether the launching intent carries a "longitude"
 * extra. Without it the screen picks a location: a tracker reports fixes to onLocationResult,
 * which moves the marker overlay and the map there, then onAddressResult shows the address and
 * enables the send button, whose click returns longitude, latitude and address as the activity
 * result. With it the screen only displays the given point, with a popup anchored under the
 * marker. The pause and resume hooks stop and restart the tracker, the map view and the shared map
 * manager.
 */
package cn.rallatra.mforce.widget.common.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.utils.TitleBarUtils;
import cn.soldalix.mforce.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapView.LayoutParams;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 
 * 位置信息
 * 
 */
public class Location extends Activity implements View.OnClickListener, AddressListener, LocationListener {

    MapView mapView;

    private View popView;

    private TextView popText;

    private ProgressBar popProgress;

    ImageView locationIcon;

    /**
     * The point being shown or picked; the overlay, the popup text and the returned result all
     * read from this one object.
     */
    LocationResult currentPoint;

    /**
     * Set to true by completeLoading when the intent has no "longitude" extra.
     */
    boolean selectMode;

    /**
     * False until completeLoading runs; onBackPressed uses it to decide whether back only hides
     * the loading layer.
     */
    private boolean loaded;

    /**
     * Pixel offsets for the anchored popup; offsetY is set by initOverlay and offsetX stays 0.
     */
    private int offsetX=0;

    private int offsetY=0;

    MapController mapController;

    private BMapManager mapManager;

    LocationTracker tracker;
    LocationOverlay overlay;

    /**
     * Carries no extras, so the screen opens in pick mode and waits for a fix.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, Location.class);
    }

    public static Intent createAddressIntent(
            Context context, double longitude, double latitude, String address) {
        Intent intent = new Intent(context, Location.class);
        // Any value under "longitude" switches the screen to display mode; note the parameter
        // order is longitude before latitude.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        return intent;
    }

    final void showLoading() {
        popView.setVisibility(View.VISIBLE);
        popProgress.setVisibility(View.VISIBLE);
        popText.setVisibility(View.GONE);
    }

    /**
     * GeoPoint takes whole microdegrees, so degrees are scaled by 1e6 and truncated, e.g. latitude
     * 39.9151234 becomes 39915123.
     */
    static GeoPoint toGeoPoint(LocationResult pt) {
        return new GeoPoint((int) (pt.latitude * 1e6), (int) (pt.longitude * 1e6));
    }

    final void initOverlay() {
        Drawable marker = getResources().getDrawable(R.drawable.location_arrows);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        // Lifts the popup by half the marker height, e.g. a 40 px marker gives -20, so it sits
        // above the marker's middle.
        this.offsetY = -marker.getIntrinsicHeight() / 2;
        this.overlay = new LocationOverlay(this, marker, mapView);
        // currentPoint must already hold the coordinates, since the map is centered on it here.
        this.mapController.setCenter(toGeoPoint(currentPoint));
    }

    private void completeLoading() {
        findViewById(R.id.layout_location_loading).setVisibility(View.GONE);
        // No "longitude" extra means pick mode, so this is where the picking flag is raised.
        if (!getIntent().hasExtra("longitude")) {
            this.selectMode = true;
        }
        loaded = true;
    }

    @Override
    public final void onAddressResult(int code, AddressResult addr) {
        // Only code 1 is handled; any other result leaves the spinner showing and the send button
        // unclickable.
        if (code == 1) {
            currentPoint.address = addr.getAddress();
            this.popView.setVisibility(View.VISIBLE);
            this.popText.setVisibility(View.VISIBLE);
            this.popText.setText(currentPoint.address);
            this.popProgress.setVisibility(View.GONE);
            // Sending is enabled only once an address is known, so the returned result always
            // includes one.
            TitleBarUtils.getRightButton(this).setClickable(true);
        }
    }

    @Override
    public final void onLocationResult(int code, LocationInfo addr) {
        // Each successful fix clears the map's overlays before adding a fresh one, so only the
        // newest marker remains.
        if (code == 1) {
            completeLoading();
            this.mapView.getOverlays().clear();
            currentPoint.latitude = addr.getLatitude();
            currentPoint.longitude = addr.getLongitude();
            initOverlay();
            this.mapView.getOverlays().add(overlay);
            this.tracker.setCenter(toGeoPoint(currentPoint));
            this.mapController.setCenter(toGeoPoint(currentPoint));
            this.mapController.animateTo(toGeoPoint(currentPoint));
        }
    }

    @Override
    public void onBackPressed() {
        // While still loading, the first back press hides the loading layer instead of leaving;
        // the next one exits.
        if (!loaded) {
            completeLoading();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            // This button exists only in pick mode, because onCreate sets it up only when there is
            // no "longitude" extra.
            case R.id.title_right_btn:
                Intent data = new Intent();
                data.putExtra("longitude", currentPoint.longitude);
                data.putExtra("latitude", currentPoint.latitude);
                data.putExtra("address", currentPoint.address);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coordinates stay 0.0 and the address null until the intent extras or a fix fill them.
        currentPoint = new LocationResult();
        final Intent intent = getIntent();
        if (intent.hasExtra("longitude")) {
            currentPoint.longitude = intent.getDoubleExtra("longitude", 0.0);
            currentPoint.latitude = intent.getDoubleExtra("latitude", 0.0);
            currentPoint.address = intent.getStringExtra("address");
        }

        this.mapManager = LocationHelper.getInstance(getApplicationContext()).getMapManager();

        setContentView(R.layout.location);

        TitleBarUtils.initTitleBar(this);
        TitleBarUtils.setupLeftButton(this, this).setText(R.string.back);
        if (!getIntent().hasExtra("longitude")) {
            Button button = TitleBarUtils.setupRightButton(this, this);
            button.setText(R.string.send);
            // Kept unclickable until onAddressResult receives a code of 1.
            button.setClickable(false);
        }

        mapView = (MapView) (findViewById(R.id.map));
        popView = findViewById(R.id.pop_view);
        popProgress = (ProgressBar) findViewById(R.id.pop_view_progressbar);
        popText = (TextView) findViewById(R.id.txt_location_pop);
        locationIcon = ((ImageView) findViewById(R.id.location));

        mapController = mapView.getController();
        mapController.setZoom(18F);
        mapView.setBuiltInZoomControls(true);
        mapController.setScrollGesturesEnabled(true);
        mapView.setOnTouchListener(new MapTouchListener(this));

        popView.setVisibility(View.GONE);

        if (!getIntent().hasExtra("longitude")) {
            // 关闭默认的缩放
            mapView.setDoubleClickZooming(false);
            // The tracker is created only in pick mode; the other hooks check it for null for this
            // reason.
            tracker = new LocationTracker(getApplicationContext(), this, this);
            showLoading();
        } else {
            completeLoading();
            initOverlay();
            if (overlay != null) {
                overlay.init();
                mapView.getOverlays().add(overlay);
            }
            locationIcon.setVisibility(View.GONE);
            final View positionView = getLayoutInflater().inflate(R.layout.location_popview, mapView, false);
            ((TextView) positionView.findViewById(R.id.txt_location_pop)).setText(currentPoint.address);
            // 81 = bottom | center horizontal
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 81);
            // The only overlay added in this branch is the LocationOverlay, so the first entry
            // gives the marker's point.
            if (mapView.getOverlays() != null && mapView.getOverlays().size() > 0) {
                GeoPoint p = ((LocationOverlay)mapView.getOverlays().get(0)).getCenter();
                lp.point = p;
            }
            lp.x=offsetX;
            lp.y=offsetY;
            mapView.addView(positionView, lp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release is guarded because the tracker exists only in pick mode.
        if (mapView != null) {
            mapView.destroy();
        }
        if (overlay != null) {
            overlay.recycle();
        }
        if (tracker != null) {
            tracker.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tracker != null) {
            tracker.stop();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        // mapManager is assigned in onCreate, so it is not null-checked here or in onResume.
        mapManager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        mapManager.start();
        // Tracking that onPause stopped starts again while no point is on the map yet (no fix
        // and no pick), so a resume never moves a point already shown.
        if (tracker != null && overlay == null) {
            tracker.start();
        }
    }
}
