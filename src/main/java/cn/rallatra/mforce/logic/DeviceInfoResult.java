/*
 * Outcome of IpCamManager.getDeviceInfo: status 0 with the device info on success, or status 8
 * with the SDK error code.
 */
package cn.rallatra.mforce.logic;

import com.huamaitel.api.HMDefines.DeviceInfo;

public final class DeviceInfoResult {
	private int status;
	private int errorCode;
	private DeviceInfo deviceInfo;
	
	public DeviceInfoResult(DeviceInfo deviceInfo) {
		status = 0;
		this.deviceInfo = deviceInfo;
	}
	
	public DeviceInfoResult(int errorCode) {
		status = 8;
		this.errorCode = errorCode;
	}
	
	public final int getStatus() {
		return status;
	}
}
