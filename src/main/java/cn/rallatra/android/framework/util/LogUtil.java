/*
 * Static logging front end: each level goes to the installed LogPrinter when one is set, otherwise
 * to android.util.Log at the matching level.
 */
package cn.rallatra.android.framework.util;

import android.util.Log;

public final class LogUtil {

	/**
	 * Shared by all callers; setting it to null restores the android.util.Log fallback.
	 */
	private static LogPrinter printer;
	public static void setPrinter(LogPrinter printer) {
		LogUtil.printer = printer;
	}
	
	public static void debug(String tag, String msg) {
		if (printer != null) {
			printer.debug(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}
	
	public static void info(String tag, String msg) {
		if (printer != null) {
			printer.info(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg) {
		if (printer != null) {
			printer.warn(tag, msg);
		} else {
			Log.w(tag, msg);
		}
	}
	
	public static void error(String tag, String msg, Throwable e) {
		if (printer != null) {
			printer.error(tag, msg, e);
		} else {
			Log.e(tag, msg, e);
		}
	}
	
	public static void error(String tag, String msg) {
		if (printer != null) {
			printer.error(tag, msg);
		} else {
			Log.e(tag, msg);
		}
	}
	
}
