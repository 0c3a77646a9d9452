/*
 * Sends the framework's LogPrinter calls into AppLogger: debug and info go only to the log file,
 * and only for listed tags, while warnings and errors also go to logcat and always reach the file
 * while it is open.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.android.framework.util.LogPrinter;

public final class LoggerAdapter implements LogPrinter {
	
	@Override
	public final void debug(String tag, String msg) {
		AppLogger.logInfo(tag, msg);
	}

	@Override
	public final void error(String tag, String msg, Throwable tr) {
		AppLogger.logError(tag, msg, tr);
	}

	@Override
	public final void info(String tag, String msg) {
		AppLogger.logVerbose(tag, msg);
	}

	@Override
	public final void warn(String tag, String msg) {
		AppLogger.logWarning(tag, msg);
	}

	@Override
	public final void error(String tag, String msg) {
		AppLogger.logErrorMessage(tag, msg);
	}
}
