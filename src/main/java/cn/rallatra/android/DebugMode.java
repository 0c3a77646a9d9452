/*
 * Holds a static debug flag, false by default, that HttpConnector reads to decide whether to log
 * request bodies.
 */
package cn.rallatra.android;

public final class DebugMode {
	
	public static void disableDebug () {
		debugEnabled = false;
	}
	
	public static boolean isDebugEnabled () {
		return debugEnabled;
	}
	
	private static boolean debugEnabled = false;
	
}
