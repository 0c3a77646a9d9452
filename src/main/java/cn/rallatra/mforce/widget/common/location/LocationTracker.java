package cn.rallatra.mforce.widget.common.location;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Finds the device's position for the Location screen and the address of the point it is
 * centred on: a LocationFinder configured with the account's map key.
 */
final class LocationTracker {

    private final LocationFinder finder;

    LocationTracker(Context context, LocationListener locationListener, AddressListener addressListener) {
        finder = new LocationFinder(context, locationListener, addressListener);
        // The map key is applied in the constructor, so it is set before start can be called.
        finder.configure(LocationHelper.getInstance(context.getApplicationContext()).getMapKey());
    }

    final void start() {
        finder.start();
    }

    final void stop() {
        finder.stop();
    }

    /**
     * Looks up the address of the point; the address listener gets it.
     */
    final void setCenter(GeoPoint point) {
        finder.reverseGeocode(point);
    }

    final void destroy() {
        finder.release();
    }
}
