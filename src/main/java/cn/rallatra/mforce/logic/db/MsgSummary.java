/*
 * Stores message-list summaries through a content provider, one row per message and user, and
 * reads them back. Static queries load rows by msgId, by parent with an optional keyword, or fetch
 * only the highest sort value, and every query and update is limited to one userId. An instance is
 * filled by setters or from a cursor, then written through BaseDao's insert and update. Those two
 * methods build their values from fillValues, which skips fields still holding their unset
 * markers. The same object is also exposed through the SchoolInfo getters.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.Action;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.logic.message.SchoolInfo;

public final class MsgSummary extends BaseDao implements SchoolInfo {
	private static final Uri URI = MessageListContract.uri;

	/**
	 * Used only by listMsgIds, where only the ids themselves are needed.
	 */
	private static final String[] PROJECTION_MSGID = new String[] { "msgId" };
	/**
	 * fillFromCursor reads these columns by position, so reordering or inserting a column here
	 * means changing its indexes too; sort is left out on purpose.
	 */
	private static final String[] PROJECTION = new String[] { "msgId",
			"showType", "parentId", "title", "content", "publisher", "bage",
			"commentUser", "action", "status", "showTime", "localStatus",
			"isTop" };

	private static final String[] COLUMN_SORT = new String[] { "sort" };

	private String msgId;
	private String showType;
	private String parentId;
	private String title;
	private String content;
	private String publisher;
	/**
	 * Integer.MIN_VALUE marks sort as unset, so fillValues leaves the stored sort alone; rows
	 * loaded from a cursor keep this value because PROJECTION has no sort column.
	 */
	private int sort = Integer.MIN_VALUE;
	private int bage;
	private String commentUser;
	private String action;
	private String status;
	private String showTime;
	private int localStatus = 0;
	private int isTop;

	public final int getIsTop() {
		return isTop;
	}

	public final void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	/**
	 * Returns null when no row matches both msgId and userId; the cursor is closed on both paths.
	 */
	public static MsgSummary queryByMsgIdAndUser(Context context,
			String msgId, String userId) {
		MsgSummary item = null;
		Cursor c = queryRows(context, URI, PROJECTION, "msgId=? AND userId=?",
				new String[] { msgId, userId });
		if (hasFirstRow(c)) {
			item = new MsgSummary();
			fillFromCursor(c, item);
		}
		closeCursor(c);
		return item;
	}

	public static List<MsgSummary> queryByParentAndKeyword(
			Context context, String parentId, String userId, String keyword) {

		// NOT IN gives NULL rather than true for a NULL status, so the IS NULL branch is needed to
		// keep rows that have no status.
		String selection = "parentId=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?";

		String[] selectionArgs;
		if (StringUtil.isEmpty(keyword)) {
			selectionArgs = new String[] { parentId, userId };
		} else {
			// With a keyword, the same pattern is bound twice, matching either content or title,
			// and userId moves to the fourth argument.
			selection = "parentId=? AND (status NOT IN ('0','d') OR status IS NULL) AND (content LIKE ? OR title LIKE ?) AND userId=?";

			String keyword2 = likePattern(keyword);
			selectionArgs = new String[] { parentId, keyword2, keyword2,
					userId };
		}

		Cursor c = queryRowsOrdered(context, URI, PROJECTION, selection,
				selectionArgs, "sort DESC");
		// The result stays null, not an empty list, when nothing matches, so callers must check
		// for null.
		List<MsgSummary> users = null;

		if (getRowCount(c) > 0) {
			users = new ArrayList<MsgSummary>();
			while (c.moveToNext()) {
				MsgSummary item = new MsgSummary();
				users.add(item);

				fillFromCursor(c, item);
			}
		}
		closeCursor(c);
		return users;
	}

	/**
	 * Indexes 0 to 12 follow PROJECTION one for one.
	 */
	private static void fillFromCursor(Cursor c, MsgSummary item) {
		item.msgId = c.getString(0);
		item.showType = c.getString(1);
		item.parentId = c.getString(2);
		item.title = c.getString(3);
		item.content = c.getString(4);
		item.publisher = c.getString(5);
		item.bage = c.getInt(6);
		item.commentUser = c.getString(7);
		item.action = c.getString(8);
		item.status = c.getString(9);
		item.showTime = c.getString(10);
		item.localStatus = c.getInt(11);
		item.isTop = c.getInt(12);
	}

	/**
	 * Returns the sort value of the highest-sorted visible row under the parent. For example, rows
	 * with sort 3 and 7 give 7. The LIMIT is appended to the order string so that only one row
	 * comes back. The filter is the same one used by queryByParentAndKeyword, and -1 is the
	 * default passed to getIntOrDefault.
	 */
	public static int getMaxSort(Context context, String parent,
			String userId) {
		Cursor c = queryRowsOrdered(
				context,
				URI,
				COLUMN_SORT,
				"parentId=? AND (status NOT IN ('0','d') OR status IS NULL) AND userId=?",
				new String[] { parent, userId }, "sort DESC LIMIT 1");
		return getIntOrDefault(c, -1);
	}

	/**
	 * Writes only the columns whose fields differ from their unset marker, so an update leaves the
	 * other columns as stored. bage starts at 0 and its marker is Integer.MIN_VALUE, so bage is
	 * written unless it is set to that value. localStatus and isTop start at 0 and their marker is
	 * -1, so they are written unless set to -1.
	 */
	@Override
	public final void fillValues(ContentValues values) {
		if (msgId != null) {
			values.put("msgId", msgId);
		}

		if (showType != null) {
			values.put("showType", showType);
		}

		if (parentId != null) {
			values.put("parentId", parentId);
		}

		if (title != null) {
			values.put("title", title);
		}

		if (content != null) {
			values.put("content", content);
		}

		if (publisher != null) {
			values.put("publisher", publisher);
		}

		if (sort != Integer.MIN_VALUE) {
			values.put("sort", sort);
		}

		if (bage != Integer.MIN_VALUE) {
			values.put("bage", bage);
		}

		if (commentUser != null) {
			values.put("commentUser", commentUser);
		}

		if (action != null) {
			values.put("action", action);
		}

		if (status != null) {
			values.put("status", status);
		}

		if (showTime != null) {
			values.put("showTime", showTime);
		}

		if (localStatus != -1) {
			values.put("localStatus", localStatus);
		}

		if (isTop != -1) {
			values.put("isTop", isTop);
		}

		// userId comes from BaseDao's getUserId rather than from a field of this class.
		String userId = getUserId();
		if (userId != null) {
			values.put("userId", userId);
		}
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final void setLocalStatus(int localStatus) {
		this.localStatus = localStatus;
	}

	public final void setShowType(String showType) {
		this.showType = showType;
	}

	@Override
	protected final Uri insert(Context context) {
		return insertRow(context, URI, toContentValues());
	}

	public final void setSort(int sort) {
		this.sort = sort;
	}

	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Matches on msgId and the current userId, so the same msgId stored for another user is not
	 * changed.
	 */
	@Override
	protected final int update(Context context) {
		return updateRows(context, URI, toContentValues(), "msgId=? AND userId=? ",
				new String[] { msgId, getUserId() });
	}

	/**
	 * Changes only the content column, with the user given explicitly, without loading the row
	 * first.
	 */
	public static int updateContent(Context context, String userId,
			String msgId, String content) {
		ContentValues values = new ContentValues(1);
		values.put("content", content);
		return updateRows(context, URI, values, "msgId=? AND userId=?",
				new String[] { msgId, userId });
	}

	public final void setBage(int bage) {
		this.bage = bage;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	public final String getShowType() {
		return showType;
	}

	public final void setAction(String action) {
		this.action = action;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	/**
	 * Passes the candidate ids for the msgId column, together with the userId column and value, to
	 * queryStringsIn.
	 */
	public static ArrayList<String> listMsgIds(Context context,
			String[] msgIds, String userId) {
		return queryStringsIn(context, URI, PROJECTION_MSGID, "msgId",
				msgIds, "userId", userId);
	}

	public final int getBage() {
		return this.bage;
	}

	public final String getShowTime() {
		return showTime;
	}

	public final String getCommentUser() {
		return this.commentUser;
	}

	/**
	 * Always returns null here, so getOwner also returns null.
	 */
	public final Publisher getCommentUserInfo() {
		return null;
	}

	public final String getPublisher() {
		return this.publisher;
	}

	/**
	 * Always null, which makes getManager null as well.
	 */
	public final Publisher getPublisherInfo() {
		return null;
	}

	public final String getContent() {
		return content;
	}

	public final int getLocalStatus() {
		return this.localStatus;
	}

	public final String getAction() {
		return action;
	}

	/**
	 * Always null; getPersonInfo forwards this value.
	 */
	public final Action getActionInfo() {
		return null;
	}

	/**
	 * The SchoolInfo getters read the summary's fields as MessageInfo does: group id is msgId,
	 * group name is showType, org id is title, type is bage, create time is showTime, code is
	 * content, and level is the local processing status (-14 waits for a retry).
	 */
	@Override
	public final String getGroupId() {
		return msgId;
	}

	@Override
	public final String getGroupName() {
		return showType;
	}

	@Override
	public final String getOrgId() {
		return title;
	}

	@Override
	public final int getType() {
		return bage;
	}

	@Override
	public final String getCreateTime() {
		return showTime;
	}

	@Override
	public final String getUpdateTime() {
		// No update time is stored for a summary, so null is returned.
		return null;
	}

	@Override
	public final Publisher getOwner() {
		return getCommentUserInfo();
	}

	@Override
	public final String getRemark() {
		return null;
	}

	@Override
	public final Publisher getManager() {
		return getPublisherInfo();
	}

	@Override
	public final String getCode() {
		return content;
	}

	@Override
	public final int getLevel() {
		return localStatus;
	}

	@Override
	public final Action getPersonInfo() {
		return getActionInfo();
	}
}
