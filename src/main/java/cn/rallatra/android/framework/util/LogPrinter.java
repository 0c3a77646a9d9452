/*
 * Pluggable log sink; once installed through setPrinter, LogUtil forwards every level to it.
 */
package cn.rallatra.android.framework.util;

public interface LogPrinter {
	
	void debug(String tag, String msg);
	
	void error(String tag, String msg, Throwable t);
	
	void info(String tag, String msg);
	
	void warn(String tag, String msg);

	void error(String tag, String msg);
	
}
