/*
 * Wraps one shared HMJniInterface in static calls that log each SDK call and turn its integer
 * return into a result object or boolean. On failure they fetch the SDK's last error. init must
 * run before any other static SDK call, since jni is only created there, and uninit clears the
 * flag but keeps the interface object. Handles and node ids returned by some calls are passed back
 * into others, and collectNodes walks the SDK's node tree into a flat ChannelNode list. The one
 * instance method sends an account info HTTP request through a lazily created AccountRequester.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.Build;

import cn.rallatra.android.framework.util.SecurityUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.utils.AppLogger;

import com.huamaitel.api.HMDefines.DeviceInfo;
import com.huamaitel.api.HMDefines.LoginServerInfo;
import com.huamaitel.api.HMDefines.OpenVideoParam;
import com.huamaitel.api.HMDefines.OpenVideoRes;
import com.huamaitel.api.HMDefines.UserInfo;
import com.huamaitel.api.HMJniInterface;

import java.io.File;
import java.util.ArrayList;

public final class IpCamManager extends ContextHolder {
   /**
    * Shared by every static method and created by the first init. It is never cleared, so calls
    * made before init throw NullPointerException.
    */
   private static HMJniInterface jni;
   /**
    * Changed only under the class lock in init and uninit; true only after an init whose SDK call
    * returned 0.
    */
   private static boolean initialized;
   private AccountRequester requester;
   
   public IpCamManager(Context context) {
	   super(context);
   }
   
	/**
	 * A return of 0 or -1 gives a ConnectResult holding the SDK's last error; any other value,
	 * such as 1234, is kept as ConnectResult(1234, 0). The device id goes into the ip field. The
	 * port is narrowed to short, so 40000 becomes -25536.
	 */
	public static ConnectResult connectServer(String username, String pass, String deviceId, int port) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("connectServer(%s,%s,%d)", username, deviceId, port));
		LoginServerInfo serverInfo = new LoginServerInfo();
		serverInfo.ip = deviceId;
		serverInfo.port = (short) port;
		serverInfo.user = username;
		serverInfo.password = pass;
		serverInfo.model = Build.MODEL;
		serverInfo.version = Build.VERSION.RELEASE;
		StringBuilder msg = new StringBuilder();
		int resGetUserId = jni.connectServer(serverInfo);
		// Used only in the log line; the returned result asks the SDK for the error again.
		int lastError = resGetUserId == 0 || resGetUserId == -1 ? jni.getLastSDKError() : resGetUserId;
		AppLogger.logInfo("IPCamPlayMgr",
				String.format("connectServer(%s,%s,%d):%d,%d,%s", username, deviceId, port, resGetUserId, lastError, msg));
		return resGetUserId == 0 || resGetUserId == -1 ? new ConnectResult(jni.getLastSDKError())
				: new ConnectResult(resGetUserId, (byte) 0);
	}
	
	/**
	 * Always opens with video type 1. A -1 return gives status 9 with the SDK error. Any other
	 * value, 0 included, goes to the one-argument constructor.
	 */
	public static StartVideoResult startVideo(int deviceId, int channel, int stream) {
		int videoType = 1;
		AppLogger.logInfo("IPCamPlayMgr",  String.format("startVideo(%d,%d,%d,%d)", deviceId,channel, stream, videoType));
		OpenVideoParam openParam = new OpenVideoParam();
		openParam.channel = channel;
		openParam.codeStream = stream;
		openParam.videoType = videoType;
		OpenVideoRes outRes = new OpenVideoRes();
		int resStartVideo = jni.startVideo(deviceId, openParam, outRes);
		AppLogger.logInfo("IPCamPlayMgr", String.format("startVideo[%d,%d,%d,%d]:%d,%d", deviceId, channel, stream, videoType, resStartVideo,
				resStartVideo == -1 ? jni.getLastSDKError() : resStartVideo));
		return resStartVideo == -1 ? new StartVideoResult(9, jni.getLastSDKError()) : new StartVideoResult(resStartVideo);
	}

	/**
	 * Same contract as startVideo, but a -1 failure gives status 10.
	 */
	public static StartVideoResult switchHDSD(int deviceId, int handle, int channel, int stream) {
		// Uses the same video type 1 and parameter setup as startVideo; only the handle argument
		// is added.
		int videoType = 1;
		AppLogger.logInfo("IPCamPlayMgr", String.format("switchHDSD[%d,%d,%d,%d,%d]", deviceId, handle, channel, stream, videoType));
		OpenVideoParam openParam = new OpenVideoParam();
		openParam.channel = channel;
		openParam.codeStream = stream;
		openParam.videoType = videoType;
		OpenVideoRes outRes = new OpenVideoRes();
		int resSwitchHDSD = jni.switchHDSD(deviceId, handle, openParam, outRes);
		AppLogger.logInfo("IPCamPlayMgr", String.format("switchHDSD[%d,%d,%d,%d,%d]:%d,%d", deviceId, handle, channel, stream, videoType,
				resSwitchHDSD, resSwitchHDSD == -1 ? jni.getLastSDKError() : resSwitchHDSD));
		return resSwitchHDSD == -1 ? new StartVideoResult(10, jni.getLastSDKError()) : new StartVideoResult(resSwitchHDSD);
	}

	/**
	 * Returns null for a null or empty path.
	 */
	public static File getCaptureFile(String deviceId, String path, boolean withParDir) {
		if (path != null && path.length() > 0) {
			// The name is SecurityUtil.md5 of the path's bytes in the default charset, so a given
			// path maps to the same file under CamCapImg/<deviceId> in the external files root.
			File captureFile = new File(MForceApp.getExternalFilesRoot(), String.format("CamCapImg/%s/%s", deviceId, SecurityUtil.md5(path.getBytes())));
			// Only the parent directory is created, never the file itself.
			if (withParDir) {
				File captureDir = captureFile.getParentFile();
				if (!captureDir.exists()) {
					captureDir.mkdirs();
				}
			}
			return captureFile;
		} else {
			return null;
		}
	}
	
	/**
	 * Starts the walk at the node the SDK returns for rootId, in top-level mode; the result is
	 * null when no node is collected.
	 */
	public static ArrayList<ChannelNode> getNodeList(int parentId, int rootId) {
		return collectNodes(parentId, jni.getRoot(rootId), true, null);
	}
	
	// Node types 2 and 3 are descended into instead of being listed when isTopLevel is set.
	private static ArrayList<ChannelNode> collectNodes(int parentId, int rootId, boolean isTopLevel, ArrayList<ChannelNode> dataList) {
		// Entries are appended to dataList, so recursive calls thread one list through the walk
		// and return it. A node without children hands dataList back unchanged, possibly null.
		int childCount = jni.getChildrenCount(rootId);
		if (childCount > 0) {
			ArrayList<ChannelNode> list = dataList;
			for (int i = 0; i < childCount; ++i) {
				ChannelNode node = null;
				int childId = jni.getChildAt(rootId, i);
				int childType = jni.getNodeType(childId);
				// Type 0 children get neither an entry nor a descent.
				if (childType == 0) {
					continue;
				}
				// isTopLevel is passed on unchanged, so type 2 and 3 nodes are flattened at every
				// depth. Take a root whose first child is type 2 with two type 4 channels, and
				// whose second child is type 1: the walk yields three entries, the two channels
				// first.
				if (isTopLevel && (childType == 2 || childType == 3)) {
					list = collectNodes(parentId, childId, isTopLevel, list);
				} else {
					node = new ChannelNode();
					node.setId(childId);
					node.setType(childType);
					node.setName(jni.getNodeName(childId));
					// Other kept types leave url null and online false.
					if (childType == 4 || childType == 1) {
						node.setUrl(jni.getNodeUrl(childId));
						boolean isOnline = jni.isOnline(childId);
						node.setOnline(isOnline);
					}
					if (list == null) {
						list = new ArrayList<ChannelNode>();
					}
					list.add(node);
				}
			}
			return list;
		}
		return dataList;
	}
	
	/**
	 * Creates the interface once but calls its init every time. It returns true only when that
	 * call returns 0; a failure leaves the initialized flag as it was.
	 */
	public static synchronized boolean init() {
		AppLogger.logInfo("IPCamPlayMgr", "init");
		if (IpCamManager.jni == null) {
			IpCamManager.jni = new HMJniInterface();
		}
		int resInit = IpCamManager.jni.init();
		AppLogger.logInfo("IPCamPlayMgr", String.format("init:%d", resInit));
		if (resInit == 0) {
			IpCamManager.initialized = true;
			return true;
		}
		return false;
	}

	/**
	 * True only for an SDK return of 0; the last error is fetched just for the log.
	 */
	public static boolean disconnectServer(int handle) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("disconnectServer[%d]", handle));
		int resGetUserId = jni.disconnectServer(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("disconnectServer[%d]:%d,%d", handle, resGetUserId,
				resGetUserId == 0 ? resGetUserId : jni.getLastSDKError()));
		return resGetUserId == 0;
	}

	/**
	 * Runs getDeviceList, getUserInfo, an optional getTransferInfo and getTree in that order. It
	 * stops at the first failure with status 3, 4, 5 or 6 plus the SDK error; on success the
	 * result holds the tree id.
	 */
	public static DeviceListResult getDeviceList(int handle) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("getTreeId[%d]", handle));
		int res = jni.getDeviceList(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("getDeviceList[%d]:%d,%d", handle, res, res == 0 ? res : jni.getLastSDKError()));
		if (res != 0) {
			return new DeviceListResult(3, jni.getLastSDKError());
		}
		UserInfo userInfo = jni.getUserInfo(handle);
		AppLogger
				.logInfo("IPCamPlayMgr", String.format("getUserInfo[%d]:%s,%d,%d", handle, userInfo != null, userInfo == null
						? -1
						: userInfo.useTransferService, jni.getLastSDKError()));
		if (userInfo == null) {
			return new DeviceListResult(4, jni.getLastSDKError());
		}
		int treeId;
		// The transfer step runs only when the user info's useTransferService is non-zero, and any
		// non-zero return from it aborts.
		if (userInfo.useTransferService != 0) {
			treeId = jni.getTransferInfo(handle);
			AppLogger.logInfo("IPCamPlayMgr", String.format("getTransferInfo[%d]:%d,%d", handle, treeId, treeId == 0 ? treeId
					: jni.getLastSDKError()));
			if (treeId != 0) {
				return new DeviceListResult(5, jni.getLastSDKError());
			}
		}
		// treeId is reused here for the tree id, and only -1 counts as failure, so 0 is accepted.
		treeId = jni.getTree(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("getTree[%d]:%d,%d", handle, treeId, jni.getLastSDKError()));
		if (treeId == -1) {
			return new DeviceListResult(6, jni.getLastSDKError());
		}
		return new DeviceListResult(treeId);
	}

	/**
	 * For any type other than 4, the node id is returned as it is, with channel index 0.
	 */
	public static NodePlayInfo getNodePlayInfo(int nodeId, int nodeType) {
		int channelIndex = 0;
		int deviceId = nodeId;
		AppLogger.logInfo("IPCamPlayMgr", String.format("getNodePlayInfo(%d,%d)", deviceId, nodeType));
		// A channel node is played through its parent device at the channel's index.
		if (nodeType == 4) {
			deviceId = jni.getParentId(deviceId);
			channelIndex = jni.getChannelInfo(nodeId).index;
		}
		NodePlayInfo nodePlayInfo = new NodePlayInfo();
		nodePlayInfo.setNodeId(deviceId);
		nodePlayInfo.setChannelIndex(channelIndex);
		return nodePlayInfo;
	}

	public static synchronized boolean isInitialized() {
		return IpCamManager.initialized;
	}

	/**
	 * Returns false without calling the SDK when jni was never created. The initialized flag is
	 * cleared even if the SDK uninit fails.
	 */
	public static synchronized boolean uninit() {
		AppLogger.logInfo("IPCamPlayMgr", "uninit");
		if (IpCamManager.jni == null) {
			IpCamManager.initialized = false;
			return false;
		}
		int resUnInit = IpCamManager.jni.uninit();
		AppLogger.logInfo("IPCamPlayMgr", String.format("uninit:%d", resUnInit));
		IpCamManager.initialized = false;
		if (resUnInit == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Takes any node or handle id; collectNodes makes the same SDK call for child nodes.
	 */
	public static boolean isOnline(int handle) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("isOnline[%d]", handle));
		boolean isOnline = jni.isOnline(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("isOnline[%d]:%s", handle, isOnline));
		return isOnline;
	}
   
	/**
	 * Same rule as connectServer: 0 or -1 means failure with the SDK's last error, and anything
	 * else is kept as the login value.
	 */
	public static LoginResult loginEx(int deviceId) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("loginEx[%d]", deviceId));
		int resGetUserId = jni.loginEx(deviceId);
		int lastError = resGetUserId == 0 ? jni.getLastSDKError() : resGetUserId;
		AppLogger.logInfo("IPCamPlayMgr", String.format("loginEx[%d]:%d,%d", deviceId, resGetUserId, lastError));
		return resGetUserId == 0 || resGetUserId == -1 ? new LoginResult(jni.getLastSDKError())
				: new LoginResult(resGetUserId, (byte) 0);
	}
	
	/**
	 * Null until init has run.
	 */
	public static HMJniInterface getJniInterface() {
		return jni;
	}
	
	/**
	 * A null device info from the SDK yields status 8 with the SDK error.
	 */
	public static DeviceInfoResult getDeviceInfo(int handle) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("getDeviceInfo[%d]", handle));
		DeviceInfo deviceInfo = jni.getDeviceInfo(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("getDeviceInfo[%d]:%s,%d", handle, deviceInfo != null, jni.getLastSDKError()));
		return deviceInfo != null ? new DeviceInfoResult(deviceInfo) : new DeviceInfoResult(jni.getLastSDKError());
	}
	
	public static boolean stopVideo(int handle) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("stopVideo[%d]", handle));
		int resGetUserId = jni.stopVideo(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("stopVideo[%d]:%d,%d", handle, resGetUserId,
				resGetUserId == 0 ? resGetUserId : jni.getLastSDKError()));
		return resGetUserId == 0;
	}
	
	/**
	 * Like stopVideo and disconnectServer, true only for an SDK return of 0.
	 */
	public static boolean logout(int handle) {
		AppLogger.logInfo("IPCamPlayMgr", String.format("logout[%d]", handle));
		int resLogout = jni.logout(handle);
		AppLogger.logInfo("IPCamPlayMgr", String.format("logout[%d]:%d,%d", handle, resLogout,
				resLogout == 0 ? resLogout : jni.getLastSDKError()));
		return resLogout == 0;
	}

	/**
	 * Returns whether executeAsyncForId gave a non-negative value; callback is attached to the
	 * request for the reply.
	 */
	public final boolean requestAccountInfo(String userId, ResultCallback callback) {
		AccountRequestParam requestParam = new AccountRequestParam();
		requestParam.setUserId(userId);
		Request request = new Request();
		// Account info request id, mapped to the requester's internal id 0
		request.setId(4353);
		request.setData(requestParam);
		request.setCallback(callback);
		// Created once so later calls on this instance reuse the same requester.
		if (this.requester == null) {
			this.requester = new AccountRequester();
		}
		return requester.executeAsyncForId(request) >= 0;
	}
}
