// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: told when a popup is tapped.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
