// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: the answer of a reverse geocode.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
}
