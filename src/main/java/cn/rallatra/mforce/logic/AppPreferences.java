/*
 * Reads and writes app settings in one shared preferences file named "default", opened in
 * multi-process mode. The static helpers and the instance both open that same file, so a value
 * written through either path is seen by the other. It holds the current app and contact ids,
 * guide versions, the last version check time, cached details of a newer version and two boolean
 * reset flags. Most writes go through applyOrCommit, while saveVersionInfo commits synchronously.
 * Getters return fixed defaults when a key is absent.
 */
package cn.rallatra.mforce.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Date;

@SuppressLint("CommitPrefEdits")
public final class AppPreferences extends ContextHolder {

    /**
     * 获取当前版本号
     */
    public static int getCurrentVersionCode(Context context) {
        // Returns 0 when the key has never been written, and nothing in this class writes
        // curr_version_code.
        return context.getSharedPreferences(
            "default", Context.MODE_MULTI_PROCESS)
            .getInt("curr_version_code", 0);
    }

    /**
     * Static, so it can run without an instance. It edits the same "default" file the instance
     * uses.
     */
    public static void clearKickOutMessage(Context context) {
        applyOrCommit(context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS)
            .edit().remove("kick_out_message_v2"));
    }

    /**
     * Saves the editor's pending changes. On API 9 and later, apply() updates memory at once and
     * writes to disk in the background. Older devices use the blocking commit(). Callers get no
     * success flag either way.
     */
    @SuppressLint("NewApi")
    static void applyOrCommit(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public AppPreferences(Context context) {
        super(context);
        // Every instance read and write goes through this handle, so it must be assigned here
        // before any getter runs.
        prefs = context.getSharedPreferences(
            "default", Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences prefs;

    /**
     * Each call returns a fresh editor. Changes chained on it are saved only once it is passed to
     * applyOrCommit or committed.
     */
    private SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    public void setUserGuideVersion(int value) {
        applyOrCommit(getEditor().putInt("user_guide_version", value));
    }

    /**
     * Both ids go into a single edit, so once applied a reader never sees one updated without the
     * other. The parameter order is contact first, while the keys are written app first.
     */
    public void setCurrentAppAndContact(String contactId, String appId) {
        applyOrCommit(getEditor().putString(
            "current_app_id", appId).putString(
            "current_contact_id", contactId));
    }

    public void setContactsLastUserId(String lastUserId) {
        applyOrCommit(getEditor().putString(
            "get_contacts_last_user_id", lastUserId));
    }

    /**
     * Writes 0 rather than removing the key.
     */
    public void resetUpgradeGuideVersion() {
        applyOrCommit(getEditor().putInt("upgrade_guide_version", 0));
    }

    /**
     * Stamps the current time as the last version check, formatted with
     * TimeFormatUtil.formatFullTime.
     */
    public void updateVersionCheckTime() {
        SharedPreferences.Editor editor = getEditor();
        getContext();
        applyOrCommit(editor.putString("version_last_check_time",
            TimeFormatUtil.formatFullTime(new Date())));
    }

    /**
     * Returns null when no check time is stored (the empty default). Otherwise the stored string
     * is parsed with TimeFormatUtil.parseGmtTime.
     */
    public Date getVersionLastCheckTime() {
        Date time = null;
        String sTime = prefs.getString("version_last_check_time", "");
        if (!StringUtil.isEmpty(sTime)) {
            getContext();
            time = TimeFormatUtil.parseGmtTime(sTime);
        }
        return time;
    }

    /**
     * Defaults to 1 when no cycle has been stored.
     */
    public int getVersionCheckCycle() {
        return prefs.getInt("version_check_cycle", 1);
    }

    /**
     * Rebuilds a VersionInfo from the keys written by saveVersionInfo. With nothing saved, it
     * holds build count 0, size 0, status 1 and empty strings for name, URL and description.
     */
    public VersionInfo getVersionInfo() {
        VersionInfo verInfo = new VersionInfo();
        verInfo.setBuildCount(getVersionCodeNew());
        verInfo.setCurrentVersion(prefs.getString("version_name_new", ""));
        verInfo.setDownloadUri(prefs.getString("version_url_new", ""));
        verInfo.setFileSize(getVersionSizeNew());
        verInfo.setStatus(getVersionStatusNew());
        verInfo.setVersionDesc(prefs.getString("version_desc_new", ""));
        return verInfo;
    }

    public int getVersionCodeNew() {
        return prefs.getInt("version_code_new", 0);
    }

    /**
     * Writes the check time and every field of verInfo in one edit, then saves with a blocking
     * commit(), so the values are on disk when this returns. verInfo must be non-null because its
     * getters are called directly.
     */
    public void saveVersionInfo(VersionInfo verInfo) {
        SharedPreferences.Editor editor = getEditor();
        getContext();
        editor.putString("version_last_check_time",
            TimeFormatUtil.formatFullTime(new Date()))
            .putInt("version_code_new", verInfo.getBuildCount())
            .putString("version_name_new", verInfo.getCurrentVersion())
            .putString("version_desc_new", verInfo.getVersionDesc())
            .putString("version_url_new", verInfo.getDownloadUri())
            .putLong("version_size_new", verInfo.getFileSize())
            .putInt("version_status_new", verInfo.getStatus()).commit();
    }

    /**
     * Defaults to 1 when no version has been saved.
     */
    public int getVersionStatusNew() {
        return prefs.getInt("version_status_new", 1);
    }

    public long getVersionSizeNew() {
        return prefs.getLong("version_size_new", 0);
    }

    public void setAppIconsToClear(String appIconsToClear) {
        applyOrCommit(getEditor().putString(
            "app_icons_to_clear", appIconsToClear));
    }

    public int getUserGuideVersion() {
        return prefs.getInt("user_guide_version", 0);
    }

    /**
     * Removes the pair written by setCurrentAppAndContact. Afterwards both getters return an empty
     * string.
     */
    public void clearCurrentIds() {
        applyOrCommit(getEditor().remove("current_app_id")
            .remove("current_contact_id"));
    }

    public String getCurrentAppId() {
        return prefs.getString("current_app_id", "");
    }

    public String getCurrentContactId() {
        return prefs.getString("current_contact_id", "");
    }

    /**
     * Prefixing the shared suffix gives the keys i_illegal_status_have_reset and
     * a_illegal_status_have_reset, and both are set true in one edit. Each static reset method
     * sets one of them back to false.
     */
    public void markIllegalStatusReset() {
        String key = "_illegal_status_have_reset";
        applyOrCommit(getEditor().putBoolean("i" + key, true).putBoolean(
            "a" + key, true));
    }

    public static void resetIllegalStatusA(Context context) {
        applyOrCommit(context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS)
            .edit().putBoolean("a_illegal_status_have_reset", false));
    }

    public static void resetIllegalStatusI(Context context) {
        applyOrCommit(context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS)
            .edit().putBoolean("i_illegal_status_have_reset", false));
    }

    /**
     * False until markIllegalStatusReset has run, and false again after resetIllegalStatusA.
     */
    public boolean isIllegalStatusAReset() {
        return prefs.getBoolean("a_illegal_status_have_reset", false);
    }

    public boolean isIllegalStatusIReset() {
        return prefs.getBoolean("i_illegal_status_have_reset", false);
    }

}
