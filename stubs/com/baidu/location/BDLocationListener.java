// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: receives location reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
