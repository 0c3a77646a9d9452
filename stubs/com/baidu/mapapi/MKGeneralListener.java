// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: told whether the map key was accepted.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetPermissionState(int error);
}
