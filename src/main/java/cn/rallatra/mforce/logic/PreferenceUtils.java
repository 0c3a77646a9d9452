/*
 * Static helpers over UserSetting rows for per-user flags: sound and vibration switches, the
 * contacts refresh time, the initial-contacts marker and "wntf" flags keyed by type and key. Reads
 * turn the stored string into a yes or no answer, and writes go through checkAndRecord, which is
 * synchronized on the class.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.mforce.logic.db.UserSetting;

public final class PreferenceUtils
{
    public static String getSoundSetting(Context ctx, String key)
    {
        String settingValue = UserSetting.queryValue(ctx, key, "is_sound_on");
        // Only a stored "0" means off; a missing or any other value yields "1", so sound defaults
        // to on.
        return "0".equals(settingValue) ? "0" : "1";
    }

    /**
     * Builds the setting key for a wntf flag, so type "a" and key "b" give "wntf_a_b"; setWntfFlag
     * and isWntfFlagSet must use the same pair to meet.
     */
    private static String buildWntfKey(String type, String key)
    {
        return String.format("wntf_%s_%s", type, key);
    }

    public static boolean saveContactsRefreshTime(Context ctx, long timestamp, String userId)
    {
        return checkAndRecord(ctx, "last_refresh_contacts_timestamp", String.valueOf(timestamp), userId);
    }

    /**
     * Builds a UserSetting for this user, key and value, then picks getCount when a row for the
     * user and key already exists and getRowId when none does. It returns true only when the
     * chosen call reports a positive result.
     */
    public synchronized static boolean checkAndRecord(Context ctx, String key, String value, String userId)
    {
        UserSetting setting = new UserSetting();
        setting.setUserId(userId);
        setting.setKey(key);
        setting.setValue(value);

        if (UserSetting.existsByKey(ctx, userId, key))
        {
            return setting.getCount(ctx) > 0;
        }

        return setting.getRowId(ctx) > 0L;
    }

    public static String getShockSetting(Context ctx, String key)
    {
        String settingValue = UserSetting.queryValue(ctx, key, "is_shock_on");
        return "0".equals(settingValue) ? "0" : "1";
    }

    public static boolean setWntfFlag(Context ctx, String type, String key, String userId)
    {
        return checkAndRecord(ctx, buildWntfKey(type, key), "1", userId);
    }

    public static boolean isUserInitContact(Context ctx, String key)
    {
        String settingValue = UserSetting.queryValue(ctx, key, "user_init_contact");
        // Unlike the sound and vibration switches, this flag defaults to false: only a stored "1"
        // counts.
        return "1".equals(settingValue);
    }

    public static boolean isWntfFlagSet(Context ctx, String type, String key, String userId)
    {
        String settingValue = UserSetting.queryValue(ctx, userId, buildWntfKey(type, key));
        return "1".equals(settingValue);
    }

    public static boolean hasInitContacts(Context ctx, String userId)
    {
        // Returns true when deleteByKey reports at least one row for this user's
        // "user_init_contact" key.
        return UserSetting.deleteByKey(ctx, "user_init_contact", userId) > 0;
    }
}
