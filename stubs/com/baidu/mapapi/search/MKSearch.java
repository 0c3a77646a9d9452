// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: reverse geocoding without the Baidu service. The address of a point is the address
// configured for the stand-in location (com.baidu.location.LocationClient.LOCATION_PROPERTY) when the
// point lies within 200 m of it, otherwise the point's coordinates written out; the answer arrives
// on the main thread. Without an initialised map manager it answers with error 2 (network).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
	private static final double NEAR_METERS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return listener != null;
	}

	/** Starts a reverse geocode; 0 when it started, -1 without a listener or point. */
	public int reverseGeocode(final GeoPoint point) {
		final MKSearchListener l = listener;
		if (l == null || point == null) {
			return -1;
		}
		final boolean available = manager != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!available) {
					l.onGetAddrResult(null, 2);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = addressOf(point);
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private static String addressOf(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1e6;
		double lon = point.getLongitudeE6() / 1e6;
		double[] configured = LocationClient.configuredLocation();
		String address = LocationClient.configuredAddress();
		if (configured != null && address != null && distance(lat, lon, configured[0], configured[1]) <= NEAR_METERS) {
			return address;
		}
		return String.format(Locale.US, "%.5f, %.5f", lat, lon);
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
