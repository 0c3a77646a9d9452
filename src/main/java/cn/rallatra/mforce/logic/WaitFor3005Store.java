/*
 * Records pairs of a notification id and an event id for each user, keeping only keys and storing
 * an empty string as each value. add and addEntries write the pairs that are missing, remove
 * deletes one pair, and loadKeys splits every stored key back into its two ids. Each method
 * reopens the per-user file through getPrefs, and each write commits synchronously.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import cn.rallatra.mforce.utils.AppLogger;

/**
 * Keeps id pairs, stored as "notId:eventId" keys, in a per-user preferences file.
 */
public final class WaitFor3005Store {
	
	private static String joinKey(String notId, String eventId) {
		return String.format("%s:%s", notId, eventId);
	}
	
	public static ArrayList<String[]> loadKeys(Context context, String userId) {
		SharedPreferences preferences = getPrefs(context, userId);
		Map<String, ?> map = preferences.getAll();
		// Returns null, not an empty list, when the file holds no keys, so callers must check for
		// null.
		if (map.isEmpty()) {
			return null;
		} else {
			ArrayList<String[]> result = new ArrayList<String[]>();
			Set<String> set = map.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Splits at the first colon, and keys with no colon or a leading colon are
				// skipped. "7:42" gives ["7", "42"], and "7:42:1" gives ["7", "42:1"].
				int i = key.indexOf(':');
				if (i > 0) {
					result.add(new String[] { key.substring(0, i), key.substring(i + 1) });
				}
			}
			return result;
		}
	}
	
	public static void addEntries(Context context,
			ArrayList<String> notIds, ArrayList<String> eventIds, String userId) {
		SharedPreferences preferences = getPrefs(context, userId);
		// Loops over eventIds, so notIds must be at least as long or get throws
		// IndexOutOfBoundsException. A pair with a null id is skipped.
		int c = eventIds.size();
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < c; i++) {
			String eventId = eventIds.get(i);
			String notId = notIds.get(i);
			if (eventId != null && notId != null) {
				// Existing keys are left alone, and all new keys go out in one commit.
				if (!preferences.contains(joinKey(notId, eventId))) {
					editor.putString(joinKey(notId, eventId), "");
				}
			}
		}
		editor.commit();
	}
	
	/**
	 * Always returns true, including when the pair was already stored.
	 */
	public static boolean add(Context context, String notId, String eventId, String userId) {
		AppLogger.logVerbose("WaitFor3005Preferences", String.format("Add %s", eventId));
		boolean result = false;
		SharedPreferences preferences = getPrefs(context, userId);
		String key = joinKey(notId, eventId);
		if (!preferences.contains(key)) {
			preferences.edit().putString(key, "").commit();
		}
		result = true;
		return result;
	}
	
	private static SharedPreferences getPrefs(Context context, String userId) {
		// The file name is the user id followed by _3005, so each user has a separate set; a null
		// userId gives the name null_3005.
		return context.getSharedPreferences(String.format("%s_3005", userId),
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}
	
	public static void remove(Context context, String notId, String eventId, String userId) {
		AppLogger.logVerbose("WaitFor3005Preferences", String.format("Remove %s", eventId));
		// Removing a pair that was never stored leaves the file unchanged.
		getPrefs(context, userId).edit().remove(joinKey(notId, eventId)).commit();
	}
}
