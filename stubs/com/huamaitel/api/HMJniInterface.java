// Plain stand-in for the Huamai IP-camera SDK (com.huamaitel.api), written from the app's callers.
// There is no native library: the SDK starts (init), but every server, login and video call
// answers as when the camera server or device cannot be reached (-1, null or false, with
// getLastSDKError() giving ERROR_UNREACHABLE); GL calls draw nothing.
package com.huamaitel.api;

public class HMJniInterface {

	/** The error code of a call that found no server or device. */
	public static final int ERROR_UNREACHABLE = 0x1000;

	private int lastError;
	private boolean initialized;

	private int fail() {
		lastError = ERROR_UNREACHABLE;
		return -1;
	}

	public int init() {
		initialized = true;
		lastError = 0;
		return 0;
	}

	public int uninit() {
		initialized = false;
		lastError = 0;
		return 0;
	}

	public int getLastSDKError() {
		return lastError;
	}

	public int connectServer(HMDefines.LoginServerInfo info) {
		return fail();
	}

	public int disconnectServer(int serverId) {
		return fail();
	}

	public int getDeviceList(int serverId) {
		return fail();
	}

	public HMDefines.UserInfo getUserInfo(int serverId) {
		fail();
		return null;
	}

	public int getTransferInfo(int serverId) {
		return fail();
	}

	public int getTree(int serverId) {
		return fail();
	}

	public int getRoot(int treeId) {
		return fail();
	}

	public int getChildrenCount(int nodeId) {
		fail();
		return 0;
	}

	public int getChildAt(int nodeId, int index) {
		return fail();
	}

	public int getNodeType(int nodeId) {
		return fail();
	}

	public String getNodeName(int nodeId) {
		fail();
		return null;
	}

	public String getNodeUrl(int nodeId) {
		fail();
		return null;
	}

	public boolean isOnline(int nodeId) {
		fail();
		return false;
	}

	public int getParentId(int nodeId) {
		return fail();
	}

	/** The channel of a node; null, as there are no nodes. */
	public HMDefines.ChannelInfo getChannelInfo(int nodeId) {
		fail();
		return null;
	}

	public int loginEx(int nodeId) {
		return fail();
	}

	public int logout(int userId) {
		return fail();
	}

	public HMDefines.DeviceInfo getDeviceInfo(int userId) {
		fail();
		return null;
	}

	public int startVideo(int userId, HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res) {
		return fail();
	}

	public int switchHDSD(int userId, int videoHandle, HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res) {
		return fail();
	}

	public int stopVideo(int videoHandle) {
		return fail();
	}

	/** A JPEG of the current frame; null, as no video plays. */
	public byte[] localCapture(int videoHandle) {
		fail();
		return null;
	}

	public void gLInit() {
	}

	public void gLResize(int width, int height) {
	}

	public void gLRender() {
	}
}
