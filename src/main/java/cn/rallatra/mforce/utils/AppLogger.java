/*
 * Writes chosen log lines to a text file under the user data root, alongside Android logcat
 * output. initLogFile opens one shared PrintWriter, first moving an oversized log.txt to
 * log.1.txt. Every write method does nothing while that writer is null, except logException, which
 * tries to open it first. The level and the tag decide what reaches the file: writeLog and
 * writeLogWithThrowable always pass Log.DEBUG and Log.INFO lines, and pass other levels only for
 * tags in logTags. The static block registers LoggerAdapter with LogUtil, and the static context
 * from setContext supplies the device, version and storage details.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.LogUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.CrashHandler;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.LoginAccount;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public final class AppLogger {
	static Context context;
	
	/**
	 * Tags whose lines go to the file at any level. Lines at Log.DEBUG or Log.INFO go in whatever
	 * their tag.
	 */
	private static final ArrayList<String> logTags = new ArrayList<String>();
	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes. This is checked only when initLogFile opens the file, so
	 * the log can grow past it while it stays open.
	 */
	private static final long maxLogSize = 5 * 1024 * 1024;
	
	static {
		logTags.add("CoreServiceEvent");
		logTags.add("JsonHttpRespEvent");
		logTags.add("HttpConnectErr");
		logTags.add("ChatFragmentErr");
		logTags.add("MyLocationClient");
		logTags.add("MqttEvent");
		logTags.add("MqttCEvent");
		logTags.add("SendMsgProcess.Http");
		logTags.add("SendMsgEvent");
		logTags.add("HttpMqttJsonRespEvent");
		logTags.add("LoginProcess");
		logTags.add("HttpMqttUserInitTask");
		logTags.add("SendMsgProcess");
		logTags.add("MForceAppEvent");
		logTags.add("BootReceiver");
		logTags.add("MFException");
		logTags.add("critical");
		logTags.add("DBHelper");
		logTags.add("CleanDataEvent");
		logTags.add("HttpConn");
		logTags.add("AppMsgManager");
		logTags.add("LocationUpload");
		logTags.add("UserManager");
		logTags.add("IPCamPlayMgr");
		
		// Runs once when the class first loads, so the first AppLogger call also installs
		// LoggerAdapter as LogUtil's printer.
		LogUtil.setPrinter(new LoggerAdapter());
	}
	
	/**
	 * Index 0 or below gives log.txt, and any other index gives log.N.txt (2 gives log.2.txt), all
	 * under MForceApp.getUserDataRoot().
	 */
	public static File logFile(int index) {
		String file;
		if (index <= 0) {
			file = "log.txt";
		}
		else {
			file = String.format("log.%d.txt", index);
		}
		return new File(MForceApp.getUserDataRoot(), file);
	}

	/**
	 * Shared by every write method. Null means file logging is off, and nothing here closes or
	 * replaces the writer once it is set.
	 */
	private static PrintWriter logWriter;

	public static void initLogFile() {
		// Without a mounted SD card nothing is opened, and after the first successful open later
		// calls return at once.
		if (!FileUtil.isSdCardMounted() || logWriter != null) {
			return;
		}
		try {
			File logFile = logFile(0);
			boolean appendFile = true;
			// A log.txt over the limit is moved to log.1.txt, replacing any older log.1.txt. If
			// the delete or the rename fails, appendFile becomes false and log.txt is truncated
			// instead.
			if (logFile.exists() && logFile.length() > maxLogSize) {
				File tmpFile = logFile(1);
				boolean tmpExists = tmpFile.exists();
				if (tmpExists) {
					tmpExists = !tmpFile.delete();
				}
				// 旧日志无法转存时覆盖当前日志
				if (tmpExists || !logFile.renameTo(tmpFile)) {
					appendFile = false;
				}
			}

			// Auto-flush is on, so each println reaches the file at once.
			logWriter = new PrintWriter(new FileWriter(logFile, appendFile), true);
			// An empty file here is new, truncated or just rolled over, so it starts with a
			// DeviceInfo line of build and telephony details. Failures while building it are
			// swallowed and the writer stays open.
			if (logFile.length() < 1) {
				if (logWriter == null) {
					return;
				}
				try {
					StringBuilder sb = new StringBuilder();
					CrashHandler.appendBuildInfo(context, sb, ", ");
					sb.append(", ");
					CrashHandler.appendTelephonyInfo(context, sb, ", ");
					logWriter.println(LogFormatter.format(Log.VERBOSE, "DeviceInfo", sb.toString()));
				} catch (Exception e) {
					// Ignore
				}
			}
		} catch (Exception e) {
			// When the writer was not opened, logError still reaches logcat, but its file write is
			// skipped because logWriter is null.
			logError("Log", "initLogFile error", e);
		}
	}

	private static void writeLog(int level, String tag, String message) {
		// A RuntimeException while formatting or writing is swallowed, so it does not reach the
		// caller.
		if (logWriter == null || !(logTags.contains(tag) || level == Log.DEBUG || level == Log.INFO)) {
			return;
		}
		try {
			logWriter.println(LogFormatter.format(level, tag, message));
		} catch (RuntimeException e) {
			// Ignore
		}
	}

	private static void writeLogWithThrowable(int level, String tag, String message, Throwable tr) {
		// Same filter as writeLog, but the line is built by LogFormatter.formatWithError together
		// with the throwable.
		if (logWriter == null || !(logTags.contains(tag) || level == Log.DEBUG || level == Log.INFO)) {
			return;
		}
		try {
			logWriter.println(LogFormatter.formatWithError(level, tag, message, tr));
		} catch (RuntimeException e) {
			// Ignore
		}
	}

	public static void setContext(Context context) {
		AppLogger.context = context;
	}
	
	public static void logInfo(String tag, String message) {
		// Level 1 is neither Log.DEBUG (3) nor Log.INFO (4), so these lines go only to the file,
		// only for tags in logTags, and never to logcat.
		writeLog(1, tag, message);
	}
	
	public static void logWarnWithError(String tag, String message, Throwable throwable) {
		Log.w(tag, message, throwable);
		// The file line uses Log.DEBUG, which always passes the filter, so every warning is
		// written while the file is open.
		writeLogWithThrowable(Log.DEBUG, tag, message, throwable);
	}
	
	public static void logException(Throwable e) {
		if (logWriter == null) {
			// Unlike the other methods, this one tries to open the file itself when it is not open
			// yet.
			initLogFile();
		}
		if (logWriter == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		CrashHandler.appendBuildInfo(context, sb, "&");
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Adds &Ver=<versionName>_<versionCode>. A NameNotFoundException leaves only the build
			// info.
			sb.append("&Ver=").append(pi.versionName).append('_').append(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e2) {
			// Ignore
		}
		// The MFException tag at Log.INFO always passes the filter, and the raw stack trace
		// follows it.
		writeLog(Log.INFO, "MFException", sb.toString());
		try {
			e.printStackTrace(logWriter);
			logWriter.flush();
		} catch (Exception e1) {
			// Ignore
		}
	}
	
	public static void logSdCardState() {
		if (logWriter == null) {
			return;
		}
		try {
			// Writes directly at VERBOSE and skips the tag and level filter, as the MemoryInfo,
			// VerInfo and SrvInfo lines do.
			logWriter.println(LogFormatter.format(Log.VERBOSE, "SDCard", "Loaded"));
		} catch (Exception e) {
			// Ignore
		}
	}
	
	public static void logVerbose(String tag, String message) {
		// Log.VERBOSE lines reach the file only for tags in logTags, and nothing goes to logcat.
		writeLog(Log.VERBOSE, tag, message);
	}
	
	public static void logError(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
		// The file level is Log.INFO, so errors always pass the filter whatever their tag.
		writeLogWithThrowable(Log.INFO, tag, message, throwable);
	}
	
	public static void logMemoryInfo() {
		if (logWriter == null) {
			return;
		}
		try {
			StringBuilder sb = new StringBuilder();
			CrashHandler.appendStorageInfo(context, sb, "&");
			logWriter.println(LogFormatter.format(Log.VERBOSE, "MemoryInfo", sb.toString()));
		} catch (Exception e) {
			// Ignore
		}
	}
	
	public static void logWarning(String tag, String message) {
		Log.w(tag, message);
		writeLog(Log.DEBUG, tag, message);
	}
	
	public static void logVersionInfo() {
		if (logWriter == null) {
			return;
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			logWriter.println(LogFormatter.format(Log.VERBOSE, "VerInfo", StringUtil.join(pi.versionName, "_", String.valueOf(pi.versionCode))));
		} catch (Exception e) {
			// Ignore
		}
	}
	
	public static void logErrorMessage(String tag, String message) {
		Log.e(tag, message);
		// Logcat error, plus a file line at Log.INFO that always passes the filter.
		writeLog(Log.INFO, tag, message);
	}
	
	public static void logServiceInfo() {
		if (logWriter == null) {
			return;
		}
		// Nothing is written when no account is signed in.
		LoginAccount account = LoginAccount.querySignedInAccount(context);
		if (account == null) {
			return;
		}
		String businessServer = account.getBusinessServer();
		String fileServer = account.getFileServer();
		String channelServer = account.getChannelServer();
		StringBuilder sb = new StringBuilder();
		try {
			// If splitKeyValue fails or gives fewer than two parts for any of the three servers,
			// the exception is swallowed and no SrvInfo line is written, because the println comes
			// after all three appends.
			sb.append("B=").append(UserManager.splitKeyValue(businessServer)[1]).append(";");
			sb.append("C=").append(UserManager.splitKeyValue(channelServer)[1]).append(";");
			sb.append("F=").append(UserManager.splitKeyValue(fileServer)[1]);
			logWriter.println(LogFormatter.format(Log.VERBOSE, "SrvInfo", sb.toString()));
		} catch (Exception e) {
			// Ignore
		}
	}
}
