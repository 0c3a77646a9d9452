/*
 * Reads and writes the data text stored for each message id and user through
 * MessageDetailUris.uri. queryByMsgIdAndUser builds an object from the first matching row only,
 * and updateData rewrites the data column in place. fillValues supplies only non-null fields, plus
 * the user id.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class MsgData extends BaseDao {
	private static final Uri URI = MessageDetailUris.uri;
	/**
	 * queryByMsgIdAndUser reads these columns by index 0, 1 and 2, so the order here must stay in
	 * step with it.
	 */
	private static final String[] COLUMNS = new String[] { android.provider.BaseColumns._ID, "msgId", "data" };
	private static final String[] PROJECTION_MSGID = new String[] { "msgId" };

	private String msgId;
	private String data;

	/**
	 * Returns null when no row matches. If several rows match, only the first is used.
	 */
	public static MsgData queryByMsgIdAndUser(Context context, String msgId, String userId) {
		MsgData msgData = null;
		Cursor c = queryRows(context, URI, COLUMNS, "msgId=? AND userId=?", new String[] { msgId, userId });
		if (hasFirstRow(c)) {
			msgData = new MsgData();
			msgData.setId(c.getLong(0));
			msgData.msgId = c.getString(1);
			msgData.data = c.getString(2);
		}
		closeCursor(c);
		return msgData;
	}

	/**
	 * Returns the number of rows changed, which is 0 when msgId and userId match nothing.
	 */
	public static int updateData(Context context, String userId,
			String msgId, String data) {
		ContentValues values = new ContentValues(1);
		values.put("data", data);
		return updateRows(context, URI, values, "msgId=? AND userId=?",
				new String[] { msgId, userId });
	}

	public static ArrayList<String> listMsgIds(Context context,
			String[] msgIds, String userId) {
		return queryStringsIn(context, URI, PROJECTION_MSGID, "msgId",
				msgIds, "userId", userId);
	}

	public final String getData() {
		return data;
	}

	@Override
	public final void fillValues(ContentValues values) {
		if (msgId != null) {
			values.put("msgId", msgId);
		}

		if (data != null) {
			values.put("data", data);
		}

		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final void setData(String data) {
		this.data = data;
	}
}
