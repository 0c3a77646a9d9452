// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: the location client. It reports the location a setting gives: the system property
// "mforce.location" as "latitude,longitude[,address]" (e.g. "39.915,116.404,Beijing"), as a network
// fix; without the setting each report is TypeCriteriaException (no fix). Reports arrive on the
// main thread, once per requestLocation and then every scan span (1000 ms or more) while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** The system property that gives the stand-in's location. */
	public static final String LOCATION_PROPERTY = "mforce.location";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private String accessKey;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setAK(String key) {
		accessKey = key;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a report; 0 when one will come, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(report);
		handler.post(report);
		return 0;
	}

	private static BDLocation currentLocation() {
		double[] configured = configuredLocation();
		if (configured == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, null);
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, configured[0], configured[1], configuredAddress());
	}

	/** {latitude, longitude} from the setting, or null when it is missing or unreadable. */
	public static double[] configuredLocation() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 3);
		if (parts.length < 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The address part of the setting, or null. */
	public static String configuredAddress() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 3);
		return parts.length == 3 ? parts[2].trim() : null;
	}
}
