/*
 * Maps message attachment rows, reached through MessageAttachmentUris.uri, to MsgAttachment
 * objects and back. Static query methods fetch one user's rows by one or many message ids, and
 * fillFromCursor turns each cursor row into an object by reading the COLUMNS by position. Static
 * update methods change the status fields of the single row chosen by _id and report whether any
 * row matched. Instance fields start at sentinel values, and fillValues writes only the fields
 * moved off those sentinels, plus the user id. A values set built from a partly filled object
 * therefore touches only the columns that were set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class MsgAttachment extends BaseDao {
	private static final Uri URI = MessageAttachmentUris.uri;
	/**
	 * fillFromCursor reads these columns by index 0 to 10, so the order here must match it. Adding
	 * or moving a column means changing both places.
	 */
	private static final String[] COLUMNS = new String[] { "msgId", "type",
			"localUri", "remoteUri", "fileName", "length", "status", "_id",
			"aId", "thumbStatus","viewStatus" };
	
	private static final String[] PROJECTION_AID = new String[] { "aId" };

	private String aId;
	private String msgId;
	/**
	 * The value -1 for type and length, and -2 for the three status fields, means unset.
	 * fillValues leaves such fields out of the values it builds.
	 */
	private int type = -1;
	private String localUri;
	private String remoteUri;
	private String fileName;
	private long length = -1;
	private int status = -2;
	private int thumbStatus = -2;
	private int viewStatus = -2;

	/**
	 * Returns null, not an empty list, when the cursor has no rows, because toList creates the
	 * list only for a row count above zero.
	 */
	public static ArrayList<MsgAttachment> queryByMsgIdAndUser(
			Context context, String msgId, String userId) {
		Cursor c = queryRows(context, URI, COLUMNS,
				"msgId=? AND userId=?", new String[] {
						msgId, userId });
		ArrayList<MsgAttachment> attas = toList(c);
		return attas;
	}

	/**
	 * Returns null without querying when msgIds is null or empty. Otherwise it filters on the id
	 * list and userId through buildSelectionArgs and converts the rows with toList.
	 */
	public static ArrayList<MsgAttachment> queryAllByMsgIds(
			Context context, String[] msgIds, String userId) {
		ArrayList<MsgAttachment> attas = null;
		if (msgIds != null && msgIds.length > 0) {
			StringBuilder builder = new StringBuilder();
			String[] selectionArgs = buildSelectionArgs(builder, "msgId",
					msgIds, "userId", userId);
			Cursor c = queryRows(context, URI, COLUMNS,
					builder.toString(), selectionArgs);
			attas = toList(c);
		}
		return attas;
	}
		
	
	/**
	 * Differs from queryAllByMsgIds in two ways. The userId term is passed as "status!=100 AND
	 * userId", so the selection also carries that status test. The result is an empty list rather
	 * than null when the cursor has no rows; it is null only when msgIds is null or empty, or when
	 * the cursor is null.
	 */
	public static ArrayList<MsgAttachment> queryByMsgIdsAndUser(
			Context context, String[] msgIds, String userId) {
		ArrayList<MsgAttachment> attas = null;
		if (msgIds != null && msgIds.length > 0) {
			StringBuilder builder = new StringBuilder();
			String[] selectionArgs = buildSelectionArgs(builder, "msgId",
					msgIds, "status!=100 AND userId", userId);
			Cursor c = queryRows(context, URI, COLUMNS,
					builder.toString(), selectionArgs);
			if (c != null) {
				attas = new ArrayList<MsgAttachment>();
				if (getRowCount(c) > 0) {
					while (c.moveToNext()) {
						MsgAttachment attachment = new MsgAttachment();
						attas.add(attachment);

						fillFromCursor(c, attachment);
					}
				}
			}
			// Closing after the loop releases the cursor once every row has been copied into an
			// object.
			closeCursor(c);
		}
		return attas;
	}

	/**
	 * Shared by the two list queries. It closes the cursor itself, so callers must not use c
	 * afterwards.
	 */
	private static ArrayList<MsgAttachment> toList(Cursor c) {
		ArrayList<MsgAttachment> attas = null;
		if (getRowCount(c) > 0) {
			attas = new ArrayList<MsgAttachment>();
			while (c.moveToNext()) {
				MsgAttachment attachment = new MsgAttachment();
				attas.add(attachment);

				fillFromCursor(c, attachment);
			}
		}
		closeCursor(c);
		return attas;
	}
	
	/**
	 * Does not move the cursor; it copies the row the cursor already sits on, so callers must
	 * advance it first.
	 */
	private static void fillFromCursor(Cursor c, MsgAttachment attachment) {
		attachment.msgId = c.getString(0);
		attachment.type = c.getInt(1);
		attachment.localUri = c.getString(2);
		attachment.remoteUri = c.getString(3);
		attachment.fileName = c.getString(4);
		attachment.length = c.getInt(5);
		attachment.status = c.getInt(6);
		attachment.setId(c.getLong(7));
		attachment.aId = c.getString(8);
		attachment.thumbStatus = c.getInt(9);
		attachment.viewStatus = c.getInt(10);
	}
	
	/**
	 * Sets status back to 1 for the row with this _id. True means at least one row was updated.
	 */
	public static boolean resetStatus(Context context, long id) {
		ContentValues values = new ContentValues(1);
		values.put("status", 1);
		return updateRows(context, URI, values, "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Writes 100 to both status and thumbStatus, together with the remote address, in one update.
	 * Rows with status 100 are the ones excluded by the status test in queryByMsgIdsAndUser.
	 */
	public static boolean markUploaded(Context context, long id,
			String remoteUri) {
		ContentValues values = new ContentValues(3);
		values.put("status", 100);
		values.put("thumbStatus", 100);
		values.put("remoteUri", remoteUri);
		return updateRows(context, URI, values, "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}
	
	
	public static boolean markViewed(Context context, long id) {
		ContentValues values = new ContentValues(1);
		values.put("viewStatus", 2);
		return updateRows(context, URI, values, "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Sets status to 100 and stores the local address, but leaves thumbStatus unchanged, unlike
	 * markUploaded.
	 */
	public static boolean markLocalSaved(Context context, long id,
			String localUri) {
		ContentValues values = new ContentValues(2);
		values.put("status", 100);
		values.put("localUri", localUri);
		return updateRows(context, URI, values, "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}
	
	/**
	 * Fetches only the aId column for the given message ids and user, through the shared
	 * queryStringsIn helper.
	 */
	public static ArrayList<String> listAIdsByMsgIds(Context context,
			String[] msgIds, String userId) {
		return queryStringsIn(context, URI, PROJECTION_AID, "msgId",
				msgIds, "userId", userId);
	}
	
	public final String getAId() {
		return aId;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setLength(long length) {
		this.length = length;
	}

	/**
	 * Example: an object with only msgId and type 3 set yields values holding msgId and type=3,
	 * plus userId when getUserId is non-null. Length, the status fields and the rest are omitted.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (aId != null) {
			values.put("aId", aId);
		}

		if (msgId != null) {
			values.put("msgId", msgId);
		}

		if (type != -1) {
			values.put("type", type);
		}

		if (localUri != null) {
			values.put("localUri", localUri);
		}

		if (remoteUri != null) {
			values.put("remoteUri", remoteUri);
		}

		if (fileName != null) {
			values.put("fileName", fileName);
		}

		if (length != -1) {
			values.put("length", length);
		}

		if (status != -2) {
			values.put("status", status);
		}
		
		if (thumbStatus != -2) {
			values.put("thumbStatus", thumbStatus);
		}
		
		if (viewStatus != -2) {
			values.put("viewStatus", viewStatus);
		}

		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setAId(String aId) {
		this.aId = aId;

	}

	public final String getMsgId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final int getType() {
		return type;
	}

	public final void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public final String getLocalUri() {
		return localUri;
	}

	public final void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}

	public final String getRemoteUri() {
		return remoteUri;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getFileName() {
		return fileName;
	}

	public final long getLength() {
		return length;
	}

	public final int getStatus() {
		return status;
	}

	/**
	 * Changes only the in-memory field to 2. Nothing reaches the database until a caller writes
	 * the object's values.
	 */
	public final void markDone() {
		status = 2;
	}

	/**
	 * Gets status of thumb.
	 * @return int
	 */
	public final int getThumbStatus() {
		return thumbStatus;
	}

	/**
	 * Works like markDone, but for thumbStatus, and also changes memory only.
	 */
	public final void markThumbDone() {
		this.thumbStatus = 2;
	}

	public final int getViewStatus() {
		return viewStatus;
	}
	
	
}
