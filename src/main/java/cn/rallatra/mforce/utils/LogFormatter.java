/*
 * Builds one-line log entries from a timestamp, the current user id when there is one, a
 * one-letter level, a process tag, the caller's tag and the message, and adds the error's toString
 * on an indented new line. The process tag is worked out once, when the class is first loaded, and
 * every later call reuses it.
 */
package cn.rallatra.mforce.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.rallatra.mforce.logic.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class LogFormatter {

	private final static String processTag;
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

	static {
		// Loading the class reads AppLogger.context, so that context must be set before
		// LogFormatter is first used.
		ActivityManager activityManager = (ActivityManager) AppLogger.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		String tmpProcessTag = null;
		String packageName = AppLogger.context.getPackageName();
		if (procList != null) {
			int currPid = android.os.Process.myPid();
			for (RunningAppProcessInfo processInfo : procList) {

				if (processInfo.pid == currPid) {
					String processName = processInfo.processName;

					// The main process, named exactly as the package, gets an empty tag, and so
					// does any name without a colon after its first character.
					if (processName.equals(packageName)) {
						tmpProcessTag = "";
						break;
					} else {
						int colonIndex = processName.indexOf(':');
						if (colonIndex > 0) {
							// The pid is joined to the text after the colon with no separator, so
							// pid 4321 in process pkg:push gives 4321push.
							tmpProcessTag = currPid + processName.substring(colonIndex + 1);
							break;
						}
					}
				}
			}
		}
		processTag = tmpProcessTag == null ? "" : tmpProcessTag;
	}

	public static String format(int level, String tag, String msg) {
		return formatWithError(level, tag, msg, null);
	}

	public static String formatWithError(int level, String tag, String msg, Throwable error) {
		StringBuilder sb = new StringBuilder();
		String time;
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while it formats.
		synchronized (timeFormat) {
			time = timeFormat.format(new Date());
		}
		sb.append(time).append(": ");
		String userAcc = UserInfo.getInstance().getUserId();
		if (userAcc != null)
			sb.append(userAcc).append(": ");

		// Levels 1 to 4 map to D, I, W and E, and any other value, including 0 or a negative,
		// prints V.
		switch (level) {
		case 1:
			sb.append("D");
			break;
		case 2:
			sb.append("I");
			break;
		case 3:
			sb.append("W");
			break;
		case 4:
			sb.append("E");
			break;
		default:
			sb.append("V");
			break;
		}
		sb.append("/").append(processTag).append("/").append(tag).append(": ").append(msg);
		if (error != null) {
			sb.append("\n\t\t\t\t").append(error.toString());
		}
		return sb.toString();
	}

}
