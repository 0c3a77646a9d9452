/*
 * Map screen that either finds the device's position or shows one passed in; in finding mode it
 * returns the chosen coordinates and address to the caller. onCreate fills the shared locationData
 * from extras and picks the mode, then sets the layout, title bar and map in that order. In
 * finding mode a LocationFinder reports through onLocationResult, otherwise the passed position is
 * drawn at once, and both paths end in showLocation. Lifecycle callbacks pause, resume and release
 * the map and finder.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.ToastActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.location.LocationFinder;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.LocationInfo;
import cn.rallatra.mforce.widget.common.location.LocationListener;
import cn.rallatra.mforce.widget.common.location.PopupOverlayBase;
import cn.soldalix.mforce.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaseLocation extends MFBaseActivity implements View.OnClickListener, LocationListener {
    
    public static Intent createIntent(Context context) {
        return new Intent(context, BaseLocation.class);
    }
    
    /**
     * Sets need_locate to false so the screen only displays this position; longitude comes before
     * latitude in the parameters.
     */
    public static Intent createIntentWithLocation(Context context, double longitude, double latitude, String locatedStr) {
        Intent intent = new Intent(context, BaseLocation.class);
        intent.putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("address", locatedStr).putExtra("need_locate", false);
        return intent;
    }

    protected BMapManager mapManager;
    protected LocationFinder locationHelper;
    protected MapView mapView;
    private PopupOverlayBase locationOverlay;
    protected MapController mapController;
    protected Position locationData;
    /**
     * Decides whether the send button appears and whether a LocationFinder is started; it is true
     * by default and false for a passed-in position.
     */
    private boolean needLocate;
    
    protected String getSendButtonText() {
        return getString(R.string.send);
    }
    
    protected void initTitleBar() {
        UiUtils.setTitleTextRes(this, R.string.location_title);
        UiUtils.setupBackButton(BaseLocation.this, BaseLocation.this).setText(R.string.back);
        // mapView is looked up here, so initMap must run after this method.
        mapView = (MapView)findViewById(R.id.map);
        
        // Only locating mode gets a send button, and that button is the only path that returns a
        // result.
        if (needLocate) {
            UiUtils.setupTitleRightButton(BaseLocation.this, BaseLocation.this).setText(getSendButtonText());
        }
    }
    
    protected void initMap() {
        mapController = mapView.getController();
        // Fixed zoom level 18 with built-in zoom controls and double-tap zoom off, while panning
        // by drag stays enabled.
        mapController.setZoom(18);
        mapView.setBuiltInZoomControls(false);
        mapView.setDoubleClickZooming(false);
        
        mapController.setScrollGesturesEnabled(true);
        
        mapView.getOverlays().clear();
        
        initLocationOverlay();
    }
    
    protected void initLocationOverlay() {
        Context context = getApplicationContext();
        locationOverlay = new PopupOverlayBase(context,
                context.getResources().getDrawable(R.drawable.location_arrows), mapView);
        if (needLocate) {
            // The finder calls back into onLocationResult and is kept in locationHelper so
            // onDestroy can release it.
            locationHelper = new LocationFinder(context, this);
            locationHelper.configure(LocationHelper.getInstance(context).getMapKey());
            locationHelper.start();
        } else {
           // Display mode draws the passed position right away, which requires numeric latitude
           // and longitude strings for toGeoPoint.
           showLocation(locationData);
        }
    }

    protected final void hideLoadingView() {
        findViewById(R.id.layout_location_loading).setVisibility(View.GONE);
    }

    protected int getLayoutResId() {
        return R.layout.location_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationData = new Position();
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("longitude")) {
                // Position stores coordinates as strings, so they go through String.valueOf here
                // and Double.parseDouble later.
                locationData.setLongitude(String.valueOf(intent.getDoubleExtra("longitude", 0)));
            }
            if (intent.hasExtra("latitude")) {
                locationData.setLatitude(String.valueOf(intent.getDoubleExtra("latitude", 0)));
            }
            if (intent.hasExtra("address")) {
                locationData.setName(intent.getStringExtra("address"));
            }
            // Defaults to true, so createIntent with no extras starts locating.
            needLocate = intent.getBooleanExtra("need_locate", true);
        }

        mapManager = LocationHelper.getInstance(this.getApplicationContext()).getMapManager();
        // Without a map manager the activity ends before any layout is set, leaving mapView and
        // locationHelper null for onDestroy.
        if (null == mapManager) {
            ((ToastActivity) this).showShortToast(R.string.location_map_init_error);
            finish();
        } else {
            setContentView(getLayoutResId());
            initTitleBar();
            initMap();
        }
    }

    /**
     * Converts degree strings to integer microdegrees, e.g. latitude "40.5" becomes 40500000;
     * Double.parseDouble throws on null or non-numeric strings.
     */
    protected static GeoPoint toGeoPoint(Position position) {
        return new GeoPoint((int)(Double.parseDouble(position.getLatitude())*1E6),
                (int)(Double.parseDouble(position.getLongitude())*1E6));
    }
    
    @Override
    public void onLocationResult(int status, LocationInfo info) {
        // Any status other than 1 shows an error and closes without a result.
        if (status != 1) {
            ((ToastActivity) this).showShortToast(R.string.location_locate_err);
            finish();
        } else {
            // On success the shared locationData is overwritten, so a later send returns these
            // values.
            locationData.setLatitude(String.valueOf(info.getLatitude()));
            locationData.setLongitude(String.valueOf(info.getLongitude()));
            locationData.setName(info.getAddress());
            showLocation(locationData);
        }
    }

    protected void showLocation(Position locationData) {
        hideLoadingView();
        mapController.setCenter(toGeoPoint(locationData));
        mapController.animateTo(toGeoPoint(locationData));
        // The overlay gets the same Position object that onClick later reads for the result.
        locationOverlay.setData(locationData);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                // A result is sent only when an address is present, and with an empty one the
                // press does nothing. The extras use the same keys and double types as
                // createIntentWithLocation.
                if (null != locationData) {
                    String address = locationData.getName();
                    if (!StringUtil.isEmpty(address)) {
                        Intent intent = new Intent();
                        intent.putExtra("longitude", Double.parseDouble(locationData.getLongitude()));
                        intent.putExtra("latitude", Double.parseDouble(locationData.getLatitude()));
                        intent.putExtra("address", address);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks are needed: mapView is null when onCreate finished early, and locationHelper
        // exists only in locating mode.
        if (null != mapView) {
            mapView.destroy();
        }
        if (null != locationHelper) {
            locationHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
        }
        /*
         *  MapView 的生命周期与 activity 同步
         */
        if (null != mapManager) {
            mapManager.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mapView) {
            mapView.onResume();
        }
        if (null != mapManager) {
            mapManager.start();
        }
    }
    
}
