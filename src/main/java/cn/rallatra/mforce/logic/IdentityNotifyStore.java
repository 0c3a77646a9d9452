/*
 * Keeps per-account notification state in a SharedPreferences file named "<account>_notify". Each
 * saved message is stored as lenient JSON under "id:" plus its app id, beside the flags "empty",
 * "readed" and "hasOther", a "timestamp" and "latestUserId". Writes go through
 * AppPreferences.applyOrCommit, and content observers are then told through the two URIs below;
 * setHasOther does so only when sync is set. getNotifyState reads the flags back as a NotifyState.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class IdentityNotifyStore {	
	/**
	 * Notified after saves, removals, read marks and synced hasOther changes.
	 */
	public static final Uri identityNotifyUri = Uri
			.parse(ProviderUris.baseUri + "/identityNotify");
	
	/**
	 * Notified on the same events as identityNotifyUri except saveIdentity.
	 */
	public static final Uri identityItemRemovedUri = Uri
			.parse(ProviderUris.baseUri + "/identityNotifyItemRemoved");


	/**
	 * Returns null when "empty" is set or missing, when the file has no entries, or when no key
	 * starts with "id:". Otherwise it returns the ids with the prefix stripped, in whatever order
	 * the map's key set yields them.
	 */
	public static ArrayList<String> getIdentityIds(Context context, String account) {
		SharedPreferences preferences = getPreferences(context, account);
		boolean empty = preferences.getBoolean("empty", true);
		if (!empty) {
			Map<String, ?> values = preferences.getAll();
			if (values != null && !values.isEmpty()) {
				ArrayList<String> identityList = null;
				Set<String> keys = values.keySet();
				for (String key : keys) {
					if (key.startsWith("id:")) {
						if (identityList == null) {
							identityList = new ArrayList<String>();
						}
						String identity = key.substring(3);
						identityList.add(identity);
					}
				}
				return identityList;
			}
		}
		return null;
	}
	
	/**
	 * A second message with the same app id overwrites the first, so each app keeps only its
	 * latest message.
	 */
	public static void saveIdentity(Context context, MqttMessage message, String account) {
		SharedPreferences preferences = getPreferences(context, account);
		Editor editor = preferences.edit();
		String identity = message.getAppId();
		String value = message.toJsonLenient();
		final String key = String.format("id:%s", identity);
		editor.putString(key, value);
		// 更新其他信息
		editor.putString("latestUserId", identity);
		// The timestamp comes from the message's GMT create time. A missing or unparseable time,
		// or one below 1 ms, falls back to the current time.
		String createTime = message.getCreateTime();
		long timestamp = 0;
		if (!StringUtil.isEmpty(createTime)) {
			Date date = TimeFormatUtil.parseGmtTime(createTime);
			if (date != null) {
				timestamp = date.getTime();
			}
		}
		if (timestamp < 1) {
			timestamp = System.currentTimeMillis();
		}
		editor.putLong("timestamp", timestamp);
		// Saving marks the store non-empty and unread and turns hasOther on, so getNotifyState
		// then reports all four fields.
		editor.putBoolean("empty", false);
		editor.putBoolean("readed", false);
		editor.putBoolean("hasOther", true);
		AppPreferences.applyOrCommit(editor);
		context.getContentResolver().notifyChange(identityNotifyUri, null);
	}

	/**
	 * Emptiness is judged from the entries before removal: it stays true only if no "id:" key
	 * names another identity. With id:a and id:b, removing a finds b and leaves "empty" as it was;
	 * with only id:a, "empty" becomes true. The remove is written even when the key is absent.
	 */
	public static void removeIdentity(Context context, String account, String identity) {
		SharedPreferences preferences = getPreferences(context, account);
		Map<String, ?> values = preferences.getAll();
		boolean empty = true;
		if (values != null && !values.isEmpty()) {
			Set<String> keys = values.keySet();
			for (String key : keys) {
				if (key.startsWith("id:")) {
					String value = key.substring(3);
					if (!value.equals(identity)) {
						empty = false;
						break;
					}
				}
			}
		} else {
			empty = true;
		}
		Editor editor = preferences.edit();
		editor.remove(String.format("id:%s", identity));
		if (empty) {
			editor.putBoolean("empty", true);
		}
		AppPreferences.applyOrCommit(editor);
		context.getContentResolver().notifyChange(identityNotifyUri, null);
		context.getContentResolver().notifyChange(identityItemRemovedUri, null);
	}

	/**
	 * Writes only if hasOther is false, the stored hasOther is off, or the stored timestamp is at
	 * most 10000. So calling with true on a store already on with a real timestamp does nothing
	 * and keeps that timestamp. A true write resets the timestamp to now; a false write keeps the
	 * old one.
	 */
	public static void setHasOther(Context context, String account, boolean hasOther, boolean sync) {
		SharedPreferences preferences = getPreferences(context, account);
		if (!hasOther || !preferences.getBoolean("hasOther", false)
				|| preferences.getLong("timestamp", 0) <= 10000) {
			Editor editor = preferences.edit();
			editor.putBoolean("hasOther", hasOther);
			if (hasOther) {
				editor.putLong("timestamp", System.currentTimeMillis());
			}
			AppPreferences.applyOrCommit(editor);
			if (sync) {
				context.getContentResolver().notifyChange(identityNotifyUri, null);
				context.getContentResolver().notifyChange(identityItemRemovedUri, null);
			}
		}
	}

	/**
	 * When hasOther is off, the other fields keep NotifyState's defaults: empty, read and
	 * timestamp 0.
	 */
	public static NotifyState getNotifyState(Context context, String account) {
		SharedPreferences preferences = getPreferences(context, account);
		NotifyState state = new NotifyState();
		state.setHasOther(preferences.getBoolean("hasOther", false));
		if (state.hasOther()) {
			state.setEmpty(preferences.getBoolean("empty", true));
			state.setReaded(preferences.getBoolean("readed", true));
			state.setTimestamp(preferences.getLong("timestamp", 0));
		}
		return state;
	}

	/**
	 * Only the read flag changes; stored ids, timestamp and hasOther stay as they are.
	 */
	public static void markReaded(Context context, String account) {
		SharedPreferences preferences = getPreferences(context, account);
		Editor editor = preferences.edit();
		editor.putBoolean("readed", true);
		AppPreferences.applyOrCommit(editor);
		context.getContentResolver().notifyChange(identityNotifyUri, null);
		context.getContentResolver().notifyChange(identityItemRemovedUri, null);
	}

	/**
	 * One file per account; MODE_MULTI_PROCESS makes the file be reread when another process has
	 * changed it.
	 */
	private static SharedPreferences getPreferences(Context context, String account) {
		final String fileName = String.format("%s_notify", account);
		return context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
	}
}
