/*
 * Wraps a visitor-mode SharedPreferences file, shared with other processes through
 * MODE_MULTI_PROCESS, for reading and writing string values. The file is chosen once in the
 * constructor, and every read and write then goes to that file.
 */
package cn.rallatra.mforce.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.rallatra.android.framework.util.StringUtil;

@SuppressLint("CommitPrefEdits")
public final class VisitorModePrefs extends ContextHolder
{
    private SharedPreferences prefs;

    public VisitorModePrefs(Context ctx, String userParam)
    {
        super(ctx);

        // An empty or null userParam selects the shared "visitor_mode" file; "42" selects
        // "visitor_mode_42", the same name VersionMigrator clears for listed user ids.
        if (StringUtil.isEmpty(userParam))
        {
            prefs = ctx.getSharedPreferences("visitor_mode", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } else
        {
            prefs = ctx.getSharedPreferences(String.format("%s_%s", "visitor_mode", userParam), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }

    public final String getStringValue(String key)
    {
        // A missing key reads as an empty string, never null.
        return prefs.getString(key, "");
    }

    public final void putStringValue(String key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit().putString(key, value);

        // Writes asynchronously with apply on API 9 and above, and synchronously with commit on
        // older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }
}
