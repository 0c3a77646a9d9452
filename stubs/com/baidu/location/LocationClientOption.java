// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: how the location client reports.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String addrType;
	String coorType;
	int scanSpan;
	boolean disableCache;
	int poiNumber;
	int poiDistance;
	int priority;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	/** Milliseconds between reports; below 1000 reports once per requestLocation. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void disableCache(boolean disable) {
		disableCache = disable;
	}

	public void setPoiNumber(int number) {
		poiNumber = number;
	}

	public void setPoiDistance(int distance) {
		poiDistance = distance;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
