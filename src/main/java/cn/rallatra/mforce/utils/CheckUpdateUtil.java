package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.rallatra.mforce.logic.AppPreferences;

import java.util.Date;

/**
 * When to ask the server for a new version, and whether the stored answer names one.
 */
public final class CheckUpdateUtil {

    private CheckUpdateUtil() {
    }

    /**
     * True when no check was made yet or the last one is at least the check cycle (in days) ago.
     */
    public static boolean shouldCheckUpdate(Context context) {
        AppPreferences prefs = new AppPreferences(context.getApplicationContext());
        Date last = prefs.getVersionLastCheckTime();
        if (last == null) {
            return true;
        }
        // Converts the cycle from days to milliseconds; a negative cycle counts as 0, so every
        // call checks. Example: 7 days is 604800000.
        long cycle = Math.max(prefs.getVersionCheckCycle(), 0) * 86400000L;
        long elapsed = System.currentTimeMillis() - last.getTime();
        // A last check time in the future, for example after the clock was set back, also triggers
        // a check.
        return elapsed < 0 || elapsed >= cycle;
    }

    /**
     * True when the stored version code is above the installed one.
     */
    public static boolean hasNewVersion(Context context) {
        AppPreferences prefs = new AppPreferences(context.getApplicationContext());
        int installed;
        try {
            installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError("CheckUpdateUtil", "getPackageInfo error.", e);
            // When the installed version cannot be read, no update is reported.
            return false;
        }
        return prefs.getVersionCodeNew() > installed;
    }
}
