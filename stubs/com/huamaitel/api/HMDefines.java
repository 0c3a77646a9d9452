// Plain stand-in for the Huamai IP-camera SDK (com.huamaitel.api), written from the app's callers: the SDK's data structures.
package com.huamaitel.api;

public class HMDefines {

	public static class LoginServerInfo {
		public String ip;
		public short port;
		public String user;
		public String password;
		public String model;
		public String version;
	}

	public static class OpenVideoParam {
		public int channel;
		public int codeStream;
		public int videoType;
	}

	public static class OpenVideoRes {
	}

	public static class UserInfo {
		public int useTransferService;
	}

	public static class DeviceInfo {
	}

	public static class ChannelInfo {
		public int index;
	}
}
