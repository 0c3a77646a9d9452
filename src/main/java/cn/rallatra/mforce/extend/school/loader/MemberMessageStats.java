package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.MassMessageUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Per-member figures of one app's messages for the contact list widgets: a message belongs to
 * every contact its MsgMember rows name (memberUserId). Unread messages are those at local status
 * -10, as AppMsg counts them; deleted messages (status '0' or 'd') are left out.
 */
final class MemberMessageStats {
	/**
	 * Local status of an unread message, passed as a string query argument.
	 */
	private static final int UNREAD = -10;

	private MemberMessageStats() {
	}

	/**
	 * Maps msgId to the member ids of the app's messages. Empty, never null.
	 */
	private static HashMap<String, ArrayList<String>> loadMembers(Context context, String appId,
			String userId) {
		HashMap<String, ArrayList<String>> members = new HashMap<String, ArrayList<String>>();
		// status IS NULL is needed because NOT IN is never true for NULL in SQL, which would drop
		// rows without a status.
		Cursor cursor = BaseDao.queryRows(context, MassMessageUris.uri,
				new String[] { "msgId", "memberUserId" },
				"appId=? AND userId=? AND (status IS NULL OR status NOT IN ('0','d'))",
				new String[] { appId, userId });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String msgId = cursor.getString(0);
				ArrayList<String> list = members.get(msgId);
				if (list == null) {
					list = new ArrayList<String>();
					members.put(msgId, list);
				}
				list.add(cursor.getString(1));
			}
		}
		// Closed after the loop; closeCursor is also reached with a null cursor.
		BaseDao.closeCursor(cursor);
		return members;
	}

	/**
	 * The number of unread messages of the app per member id; members without unread messages
	 * are absent. With only, members outside that set are left out. Null when there is no unread
	 * message at all.
	 */
	static HashMap<String, Integer> countUnread(Context context, String appId, String userId,
			Set<String> only) {
		HashMap<String, Integer> counts = null;
		Cursor cursor = BaseDao.queryRows(context, AmUris.uri, new String[] { "msgId" },
				"appId=? AND userId=? AND localStatus=? AND status NOT IN ('0','d')",
				new String[] { appId, userId, String.valueOf(UNREAD) });
		ArrayList<String> unread = BaseDao.getStringList(cursor, false);
		if (unread != null && !unread.isEmpty()) {
			// Members are queried only when some message is unread, which saves the second query
			// otherwise.
			HashMap<String, ArrayList<String>> members = loadMembers(context, appId, userId);
			for (String msgId : unread) {
				ArrayList<String> list = members.get(msgId);
				// An unread message without member rows counts for nobody.
				if (list == null) {
					continue;
				}
				for (String member : list) {
					// A null only set counts every member.
					if (only != null && !only.contains(member)) {
						continue;
					}
					// Created lazily, so null means no count at all. Message m1 with members a and
					// b, plus m2 with a, gives {a=2, b=1}.
					if (counts == null) {
						counts = new HashMap<String, Integer>();
					}
					Integer n = counts.get(member);
					counts.put(member, n == null ? 1 : n + 1);
				}
			}
		}
		return counts;
	}

	/**
	 * The preview of the newest message (by last modification) of the app per member id. Null
	 * when the app has no message with members.
	 */
	static HashMap<String, String> latestPreviews(Context context, String appId, String userId) {
		HashMap<String, String> previews = null;
		HashMap<String, ArrayList<String>> members = loadMembers(context, appId, userId);
		// Without members no preview can be assigned, so the message query is skipped.
		if (members.isEmpty()) {
			return null;
		}
		Cursor cursor = BaseDao.queryRowsOrdered(context, AmUris.uri,
				new String[] { "msgId", "preview" },
				"appId=? AND userId=? AND status NOT IN ('0','d')",
				new String[] { appId, userId }, "lastModifyTimestamp DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ArrayList<String> list = members.get(cursor.getString(0));
				if (list == null) {
					continue;
				}
				String preview = cursor.getString(1);
				for (String member : list) {
					if (previews == null) {
						previews = new HashMap<String, String>();
					}
					// Rows come newest first, so the first preview seen for a member is kept.
					if (!previews.containsKey(member)) {
						// A null preview is stored as "", so containsKey still keeps older
						// previews out.
						previews.put(member, preview != null ? preview : "");
					}
				}
			}
		}
		BaseDao.closeCursor(cursor);
		return previews;
	}
}
