/*
 * Runs one-time data migrations on startup, comparing the stored version code with fixed
 * thresholds, and then records the installed version. Below 41106 it strips a numeric suffix from
 * image file names on the SD card. Below 50123, and only when the device id is one character
 * repeated, it deletes app files and caches and clears the default preferences, listed users'
 * preference files and the external directories. The stored code is updated last, so a run stopped
 * partway repeats its migrations on the next launch.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;
import java.util.regex.Pattern;

public final class VersionMigrator
{
    public static void runVersionMigration(Context context)
    {
        long startTime = SystemClock.uptimeMillis();

        int currentVersionCode = AppPreferences.getCurrentVersionCode(context);

        // Stays 0 when the package lookup fails, and then the version update at the end is
        // skipped.
        int versionCode = 0;

        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        // Every name here passed NumericSuffixFilter, so each has a dot past index 24 followed by
        // a digit.
        if ((currentVersionCode < 41106) && FileUtil.isSdCardMounted())
        {
            File imageDir = MForceApp.getImageDir();

            if (imageDir != null && imageDir.exists())
            {
                String[] files = imageDir.list(new NumericSuffixFilter());

                if (files != null && files.length > 0)
                {
                    for (String file : files)
                    {
                        File oldFile = new File(imageDir, file);
                        // 46 is the char code of '.', so the name is cut at its last dot: a
                        // 25-character stem plus ".3" is renamed to the bare stem.
                        File newFile = new File(imageDir, file.substring(0, file.lastIndexOf(46)));
                        oldFile.renameTo(newFile);
                    }
                }
            }
        }

        if (currentVersionCode < 50123)
        {
            String deviceId = UserManager.getDeviceId(context);

            // The pattern matches a single character repeated to the end, so an id such as
            // "000000" qualifies while "0012" does not; length must be at least 3.
            if (deviceId != null && deviceId.length() > 2 && Pattern.matches("([a-zA-z0-9])(\\1)*", deviceId))
            {
                deleteDirectory(context.getFilesDir());
                deleteDirectory(context.getCacheDir());

                SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // This clears every entry in the "default" file, the stored version code included,
                // which is written back at the end when the installed version is newer.
                editor.clear().commit();

                // The value is read as a semicolon-separated list of user ids, for example "a;b",
                // and each id has four preference files cleared.
                String userParam = UserSetting.queryValue(context, "", "delete_user_ids");

                if (userParam != null && userParam.length() > 0)
                {
                    for (String userId : userParam.split(";"))
                    {
                        SharedPreferences sharedPreferences1 = context.getSharedPreferences(String.format("%s_3005", userId), Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                        editor1.clear().commit();

                        SharedPreferences sharedPreferences2 = context.getSharedPreferences(String.format("%s_notify", userId), Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                        editor2.clear().commit();

                        // These two names match the files opened by UserPrefs and by
                        // VisitorModePrefs when given a user id.
                        SharedPreferences userSharedPreferences = context.getSharedPreferences(String.format("user%s", userId), Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor userEditor = userSharedPreferences.edit();
                        userEditor.clear().commit();

                        SharedPreferences visitorModeSharedPreferences = context.getSharedPreferences(String.format("visitor_mode_%s", userId), Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor visitorModeEditor = visitorModeSharedPreferences.edit();
                        visitorModeEditor.clear().commit();
                    }
                }

                if (FileUtil.isSdCardMounted())
                {
                    File cacheDir = MForceApp.getSharedCacheDir();
                    if (cacheDir != null && cacheDir.exists())
                    {
                        deleteDirectory(cacheDir);
                    }

                    File externalFilesDir = MForceApp.getExternalFilesRoot();
                    if (externalFilesDir != null && externalFilesDir.exists())
                    {
                        deleteDirectory(externalFilesDir);
                    }
                }
            }
        }

        // Only a newer installed version is recorded; an equal or older one leaves the stored code
        // as it was, so thresholds above that code are checked again on the next run.
        if (versionCode > currentVersionCode)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("curr_version_code", versionCode);

            AppPreferences.applyOrCommit(editor);

            AppLogger.logVerbose("VersionCtrl", String.format("checkAndSetVersion cost %dms", SystemClock.uptimeMillis() - startTime));
        }
    }

    /**
     * Deletes files at every depth but leaves the directories themselves in place; listFiles
     * returns null for a non-directory or on an I/O error, and then nothing happens.
     */
    private static void deleteDirectory(File directory)
    {
        File[] files = directory.listFiles();

        if (files != null && files.length > 0)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    deleteDirectory(file);
                } else
                {
                    file.delete();
                }
            }
        }
    }
}
