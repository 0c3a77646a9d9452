/*
 * Records a report of any uncaught exception in a text file under external storage, then hands the
 * exception on to the handler that was the default when this object was built. The file is
 * `<external storage>/<subDir>/crashlog/log.txt`. The first crash that creates it also writes a
 * device snapshot of build, display and storage data. Every crash then adds a timestamped
 * separator, user and app lines, and the stack trace. The static `append*` helpers fill a caller's
 * `StringBuilder` with key=value text, so other code can reuse them with its own line separator.
 */
package cn.rallatra.mforce;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.os.EnvironmentCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Context context;
	private String subDir;
	/**
	 * Read in the constructor, so the handler that is the default at construction time is the one
	 * chained to. It must be non-null when a crash happens, because `uncaughtException` always
	 * forwards to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public CrashHandler(Context context, String subDir) {
		this.context = context;
		this.subDir = subDir;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * The API 18+ `StatFs` getters return long. Older releases only have the int variants, so this
	 * helper and its two siblings below choose at run time.
	 */
	private static long getAvailableBlocks(StatFs stat) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getAvailableBlocksLong();
		}
		else {
			return stat.getAvailableBlocks();
		}
	}
	
	/**
	 * Only builds the path and creates nothing. For a subDir of "app" the result is `<external
	 * storage>/app/crashlog/log.txt`. The crash handler makes the parent directories itself before
	 * opening the file.
	 */
	public static File getLogFile(String subDir) {
		File rootDir = Environment.getExternalStorageDirectory();
		File appRootDir = new File(rootDir, subDir);
		File crashLogDir = new File(appRootDir, "crashlog");
		return new File(crashLogDir, "log.txt");
	}
	
	/**
	 * Writes key=value lines from the `UserInfo` singleton. "LoginAccount" holds `getToken()` and
	 * "ClientId" holds `getRealName()`. The AppVersion line is added only when the package lookup
	 * succeeds and has no trailing separator. For example, versionName "1.2" and versionCode 12
	 * give "AppVersion=1.2_12(pkg)".
	 */
	private static String buildUserInfo(Context context, String newLine) {
		UserInfo userInfo = UserInfo.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("UserId=");
		sb.append(userInfo.getUserId());
		sb.append(newLine);
		sb.append("LoginAccount=");
		sb.append(userInfo.getToken());
		sb.append(newLine);
		sb.append("LoginAddr=");
		sb.append(ServerUrls.authUrl);
		sb.append(newLine);
		sb.append("ClientId=");
		sb.append(userInfo.getRealName());
		sb.append(newLine);
        PackageManager pm = context.getPackageManager();
        try {
            String packageName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            sb.append("AppVersion=");
            sb.append(pi.versionName).append('_').append(pi.versionCode);
            sb.append('(').append(packageName).append(')');
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }
		return sb.toString();
	}
	
	/**
	 * Writes one Build field per line. The `SDK_INT` checks skip fields that older API levels
	 * lack. The display metrics then go on a single ';'-separated line with no trailing separator,
	 * so a caller must add its own break before appending more.
	 */
	@SuppressLint("NewApi")
	public static void appendBuildInfo(Context context, StringBuilder sb, String newLine) {
		sb.append("Id=").append(Build.ID).append(newLine);
		sb.append("Display=").append(Build.DISPLAY).append(newLine);
		sb.append("Product=").append(Build.PRODUCT).append(newLine);
		sb.append("Device=").append(Build.DEVICE).append(newLine);
		sb.append("Board=").append(Build.BOARD).append(newLine);
		sb.append("CpuAbi=").append(Build.CPU_ABI).append(newLine);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			sb.append("CpuAbi2=").append(Build.CPU_ABI2).append(newLine);
		}
		sb.append("Manufacturer=").append(Build.MANUFACTURER).append(newLine);
		sb.append("Brand=").append(Build.BRAND).append(newLine);
		sb.append("Model=").append(Build.MODEL).append(newLine);
		sb.append("Hardware=").append(Build.HARDWARE).append(newLine);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sb.append("Serial=").append(Build.SERIAL).append(newLine);
		}
		sb.append("Type=").append(Build.TYPE).append(newLine);
		sb.append("Tags=").append(Build.TAGS).append(newLine);
		sb.append("FingerPrint=").append(Build.FINGERPRINT).append(newLine);
		sb.append("Version.Incremental=").append(Build.VERSION.INCREMENTAL).append(newLine);
		sb.append("Version.Release=").append(Build.VERSION.RELEASE).append(newLine);		
		sb.append("SDK=").append(Build.VERSION.SDK).append(newLine);		
		sb.append("SDKInt=").append(Build.VERSION.SDK_INT).append(newLine);		
		sb.append("Version.CodeName=").append(Build.VERSION.CODENAME).append(newLine);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sb.append("Density=").append(dm.density).append(';');
		sb.append("Width=").append(dm.widthPixels).append(';');
		sb.append("Height=").append(dm.heightPixels).append(';');
		sb.append("ScaledDensity=").append(dm.scaledDensity).append(';');
		sb.append("xdpi=").append(dm.xdpi).append(';');
		sb.append("ydpi=").append(dm.ydpi).append(';');
		sb.append("DensityDpi=").append(dm.densityDpi);
	}
	
	private static long getBlockSize(StatFs stat) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getBlockSizeLong();
		} else {
			return stat.getBlockSize();
		}

	}
	
	/**
	 * Always writes all four keys, even when a value is null or the call throws (for example when
	 * a permission is missing). The report shape therefore stays fixed, with empty values. A null
	 * `TelephonyManager` also ends up in the catch blocks, because it is first used inside them.
	 * The SerialNo line has no trailing separator.
	 */
	public static void appendTelephonyInfo(Context context, StringBuilder sb, String newLine) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		sb.append("DeviceId=");
		try {
			String deviceId = tm.getDeviceId();
			
			if (deviceId != null) {
				sb.append(deviceId);
			}
		}
		catch (Exception e) {
		}
		
		sb.append(newLine);
		sb.append("SubscriberId=");
		try {
			String subscriberId = tm.getSubscriberId();
    		if (subscriberId != null) {
    			sb.append(subscriberId);
    		}
		}
		catch (Exception e) {
		}
		
		sb.append(newLine);
		sb.append("AndroidId=");
		try {
    		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		if (androidId != null) {    		
    			sb.append(androidId);
    		}
		}
		catch (Exception e) {
		}
		
		sb.append(newLine);
		sb.append("SerialNo=");
		try {
			// ro.serialno is read through the hidden SystemProperties class
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			// `SystemProperties.get` is static, so the receiver passed to `invoke` is ignored.
			Method getMethod = clazz.getMethod("get", new Class[] { String.class, String.class});
			String serialNo = (String) getMethod.invoke(clazz, new Object[] {"ro.serialno", "unknown"});
			// The "unknown" default is what comes back when the property is unset. It is filtered
			// out so the SerialNo value stays empty in that case.
			if (!"unknown".equals(serialNo)) {
				sb.append(serialNo);
			}
		}
		catch (Exception e1) {
		}
	}
	
	private static long getBlockCount(StatFs stat) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockCountLong();
        } else {
            return stat.getBlockCount();
        }
	}

	/**
	 * Produces three lines. The first has the external storage state, path and compat state, then
	 * EXIST= with seven comma-separated flags in the order /mnt/sdcard, /sdcard, /storage/sdcard0,
	 * /storage/sdcard1, /storage/emulated/0, /storage/emulated/1, /storage/emulated/legacy. The
	 * second has internal and, if mounted, external free and total space. The third has memory
	 * figures.
	 */
	@SuppressLint("SdCardPath")
	public static void appendStorageInfo(Context context, StringBuilder sb, String newLine) {
		String path;
		
		sb.append("ESS=").append(Environment.getExternalStorageState()).append(';');
		sb.append("ESD=");
		try {
			path = Environment.getExternalStorageDirectory().getCanonicalPath();
			sb.append(path);
		}
		catch (Exception e1) {
			sb.append("unknown");
		}
		sb.append(';');
		sb.append("ESSC=");
		try {
			path = EnvironmentCompat.getStorageState(Environment.getExternalStorageDirectory());
			sb.append(path);
		}
		catch (Exception e1) {
			sb.append("unknown");
		}
		sb.append(';');
		
		sb.append("EXIST=");
		
		// Each path check has its own try, so one failure writes false and leaves the comma
		// positions of the other six flags unchanged.
		File f = null;
		try {
			f = new File("/mnt/sdcard");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		sb.append(',');

		try {
			f = new File("/sdcard");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		sb.append(',');

		try {
			f = new File("/storage/sdcard0");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		sb.append(',');

		try {
			f = new File("/storage/sdcard1");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		sb.append(',');

		try {
			f = new File("/storage/emulated/0");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		sb.append(',');
		
		try {
			f = new File("/storage/emulated/1");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		sb.append(',');
		
		try {
			f = new File("/storage/emulated/legacy");
			sb.append(f.exists());
		}
		catch (Exception e) {
			sb.append(false);
		}
		
		sb.append(newLine);
		File dir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dir.getPath());
		long blockSize = getBlockSize(stat);
		long availableBlocks = getAvailableBlocks(stat);
		// Bytes are blocks times block size, computed in long. For example, 1000 available blocks
		// of 4096 bytes give 4096000 bytes before `formatSize`.
		sb.append("IMA=").append(NetworkUtils2.formatSize(availableBlocks * blockSize)).append(';');
		long totalBlocks = getBlockCount(stat);
		sb.append("IMT=").append(NetworkUtils2.formatSize(totalBlocks * blockSize)).append(';');
		
		// The external figures appear only when the card is mounted, read-only or not. Otherwise
		// this line ends after "IMT=...;".
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			dir = Environment.getExternalStorageDirectory();
			stat = new StatFs(dir.getPath());
			blockSize = getBlockSize(stat);
			availableBlocks = getAvailableBlocks(stat);
			sb.append("EMA=").append(NetworkUtils2.formatSize(availableBlocks * blockSize)).append(';');
			totalBlocks = getBlockCount(stat);
			sb.append("EMT=").append(NetworkUtils2.formatSize(totalBlocks * blockSize));
		}
		
		sb.append(newLine);
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		sb.append("AM.MEM=").append(NetworkUtils2.formatSize(mi.availMem)).append(',');
		// `totalMem` exists only from API 16. On older devices the slot is left empty, so the line
		// keeps four comma positions: avail,total,threshold,lowMemory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			sb.append(NetworkUtils2.formatSize(mi.totalMem));
		}
		sb.append(',');
		sb.append(NetworkUtils2.formatSize(mi.threshold)).append(',').append(mi.lowMemory);
	}

	/**
	 * Writes to the log file only when the SD card check passes. Whatever happens in the file
	 * step, the exception is still logged and forwarded at the end.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        if (FileUtil.isSdCardMounted()) {
            try {
                String newLine = "\r\n";
                
                File f = CrashHandler.getLogFile(subDir);
                // Captured before the directories are created. The device snapshot is therefore
                // written only by the crash that first creates the file, and later crashes append
                // just their own entry.
                boolean exists = f.exists();
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                }
                
                FileWriter fw = null;
                try {
                    // Append mode keeps earlier crash entries in the file.
                    fw = new FileWriter(f, true);
                }
                catch (IOException e) {
                    AppLogger.logError("DefaultUncaughtExceptionHandler", "Open crash log file error.", e);
                }
                
                // When the file could not be opened, all file writing is skipped and the method
                // goes on to logging and forwarding.
                if (fw != null) {
                    if (!exists) {
                        StringBuilder sb = new StringBuilder();
                        appendBuildInfo(context, sb, newLine);
                        sb.append(newLine);
                        appendStorageInfo(context, sb, newLine);
                        String info = sb.toString();
                        try {
                            fw.write(info);
                        }
                        catch (IOException e) {
                            AppLogger.logError("DefaultUncaughtExceptionHandler", "Write device info error.", e);
                        }
                    }
        
                    try {
                        fw.write(newLine + newLine);        
                        fw.write("======");
                        // The timestamp uses the device's default locale and time zone.
                        fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    }
                    catch (IOException e) {
                        AppLogger.logError("DefaultUncaughtExceptionHandler", "Write time info error.", e);
                    }
                    
                    String info = buildUserInfo(context, newLine);
                    try {
                        fw.write(newLine);
                        fw.write(info);
                    }
                    catch (IOException e) {
                        AppLogger.logError("DefaultUncaughtExceptionHandler", "Write user info error.", e);
                    }
                    
                    if (fw != null) {
                        // Autoflush pushes each trace line through to `fw`. Only `fw` is closed
                        // afterwards; `pw` wraps it and is left unclosed.
                        PrintWriter pw = new PrintWriter(fw, true);
                        
                        try {
                            fw.write(newLine);
                            fw.write(newLine);
                        }
                        catch (IOException e) {
                        }
                        
                        ex.printStackTrace(pw);
                    }
                    if (fw != null) {
                        FileUtil.closeQuietly(fw);
                    }
                }
            }
            catch (Exception e) {
                AppLogger.logError("DefaultUncaughtExceptionHandler", "saveToLogFile error", e);
            }
        }
		
		// Runs whether or not the SD card was available. Forwarding last lets the platform's
		// default crash handling go ahead.
		AppLogger.logException(ex);
		defaultHandler.uncaughtException(thread, ex);
	}

}
