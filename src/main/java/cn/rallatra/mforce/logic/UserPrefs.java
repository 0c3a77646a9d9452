/*
 * Per-user SharedPreferences helpers: one named file per user, a flag for the full app menu list,
 * and a writer that picks apply or commit by platform level.
 */
package cn.rallatra.mforce.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class UserPrefs
{
    public static SharedPreferences getUserPrefs(Context ctx, String userParam)
    {
        // userParam "42" opens the file "user42"; VersionMigrator clears files with this same name
        // pattern for ids it lists for deletion.
        return ctx.getSharedPreferences(String.format("user%s", userParam), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The account name the user's billing requests are made for.
     */
    public static String getUserName(Context ctx, String userId)
    {
        return UserManager.getUserAccount(ctx, userId);
    }

    public static void saveAllAppMenuListFlag(Context ctx, String userParam, boolean flag)
    {
        SharedPreferences pref = getUserPrefs(ctx, userParam);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("get_all_app_menu_list", flag);
        applyEditor(editor);
    }

    /**
     * apply writes in the background on API 9 and above, while older platforms lack it and fall
     * back to the blocking commit.
     */
    @SuppressLint("NewApi")
    static void applyEditor(SharedPreferences.Editor editor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }
}
