/*
 * Builds ContentResolver queries that join AppMsg rows with MsgMember records. Each static method
 * fills a fixed selection and argument array and returns the provider's cursor, which may be null
 * and which the caller must close. Some URIs take extra leading arguments for the provider's own
 * selection, so placeholder order and argument order must stay in step. The singleton keeps the
 * context from the first getInstance call and uses it for updateAndNotify.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;

import java.util.ArrayList;

public class AppMsgQuery extends ContextHolder{

	/**
	 * Created lazily by getInstance and never replaced, so it keeps whatever context was passed
	 * first.
	 */
	private static AppMsgQuery instance;
	
	private AppMsgQuery(Context ct) {
		super(ct);
	}
	
	/**
	 * Returns null without querying when memberIds is null or empty. Otherwise it matches
	 * AppMsg.memberUserId against every id and sorts by timeField descending, with timeField
	 * spliced into the sort clause as given. Example: ids [a, b, c] give AppMsg.memberUserId IN
	 * (?,?,?) and an eight-slot array with a, b and c in slots 5 to 7.
	 */
	public static Cursor queryByMemberIds(Context context,
			String appId, String userId, ArrayList<String> memberIds,String memberType, 
			String[] projection,String timeField) {
		Cursor mc = null;
		ContentResolver cr = context.getContentResolver();
		if(memberIds != null && !memberIds.isEmpty()){
			String selection = null;
			String[] selectionArgs = null;
			int cnt = memberIds.size();
			StringBuilder builder = new StringBuilder();
			builder.append("AppMsg.memberUserId IN (?");
			// Starts at 1 because the opening placeholder is already written, so the clause ends
			// up with exactly cnt placeholders.
			for (int i = 1; i < cnt; i++) {
				builder.append(",?");
			}
			builder.append(")");
			selection = builder.toString();
			// the first five arguments are consumed by the provider's own selection
			selectionArgs =  new String[memberIds.size()+5];
			selectionArgs[0] = appId;
			selectionArgs[1] = userId;
			selectionArgs[2] = appId;
			selectionArgs[3] = userId;
			selectionArgs[4] = memberType;
			System.arraycopy(memberIds.toArray(new String[cnt]), 0, selectionArgs, 5, cnt);
			mc = cr.query(AmUris.appMsgCountClassCompare, projection, 
					selection, selectionArgs, timeField + " DESC");
		}
		return mc;
	}
	
	/**
	 * Selects messages for appId and userId whose status and type fall outside the excluded codes
	 * and that have MsgMember rows for both member checks under the message's own userId, newest
	 * modification first. The selection has six placeholders but twelve arguments are passed, so
	 * which values bind here depends on how the provider merges its own selection for this URI;
	 * change the array only together with that.
	 */
	public static Cursor queryMemberMessages(Context context,String[] projection,String appId,
			String userId, String memberUserId, String memberAppId) {
		ContentResolver cr = context.getContentResolver();
		
	 Cursor mc = cr
				.query(AmUris.selfUnreadGroupByAppIdAndStatus,
						projection,
						"AppMsg.appId=? AND AppMsg.userId=? AND "
						+"AppMsg.status NOT IN ('0','d') AND "
						+"AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND "
						+"AppMsg.msgId IN "
						+"(SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.msgId IN"
						+"( SELECT MsgMember.msgId FROM MsgMember WHERE "
						+"MsgMember.memberUserId=? AND MsgMember.appId=? AND MsgMember.userId=AppMsg.userId)"
						+" AND MsgMember.memberUserId=? AND MsgMember.appId=? AND MsgMember.userId=AppMsg.userId)", 
						new String[] { appId, userId, appId, userId, appId, userId, appId, userId,
						memberUserId, appId, memberAppId, appId
						}, "AppMsg.lastModifyTimestamp DESC");
		return mc;
	}
	
	/**
	 * Uses the same member filter as queryMemberMessages, except that the subqueries are not tied
	 * to AppMsg.userId. When StringUtil.isEmpty reports the keyword empty, no text filter is
	 * added. Otherwise the keyword is wrapped in percent signs and matched against summary or
	 * preview, so math becomes %math% and matches any message containing it.
	 */
	public static Cursor queryByKeyword(Context context, String[] projection,
			String appId, String userId,String memberUserId,String memberAppId,
			String keyword) {

		Cursor mc;
		ContentResolver cr = context.getContentResolver();
		if (StringUtil.isEmpty(keyword)) {
			mc = cr
					.query(AmUris.selfUnreadGroupByAppIdAndStatus,
							projection,
							"AppMsg.appId=? AND AppMsg.userId=? AND "
							+"AppMsg.status NOT IN ('0','d') AND "
							+"AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND "
							+"AppMsg.msgId IN "
							+"(SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.msgId IN "
							+"( SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=?)"
							+" AND MsgMember.memberUserId=? AND MsgMember.appId=?)", 
							new String[] { appId, userId, appId, userId, appId, userId, appId, userId,
							memberUserId, appId, memberAppId, appId
							}, "AppMsg.lastModifyTimestamp DESC");
		} else {
			mc = cr
					.query(AmUris.selfUnreadGroupByAppIdAndStatus,
							projection,
							"AppMsg.appId=? AND AppMsg.userId=? AND "
							+"AppMsg.status NOT IN ('0','d') AND "
							+"AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND "
							+"AppMsg.msgId IN "
							+"(SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.msgId IN "
							+"( SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=?)"
							+" AND MsgMember.memberUserId=? AND MsgMember.appId=?) AND ("
							+"AppMsg.summary LIKE ? OR "
							+"AppMsg.preview LIKE ?)", 
							new String[] { appId, userId, appId, userId, appId, userId, appId, userId,
									memberUserId, appId, memberAppId, appId,
									'%'+keyword+'%',
									'%'+keyword+'%'
							}, "AppMsg.lastModifyTimestamp DESC");
		}
		
		return mc;
		
	}

	/**
	 * Both timestamp bounds are exclusive, so rows stamped exactly at either bound are left out.
	 * Eight placeholders take the eight arguments in order.
	 */
	public static Cursor queryByTimeRange(Context context, String[] projection,
			String appId, String userId,String targetUserid, String fromTimestamp, String toTimestamp,String memberType) {

		ContentResolver resolver = context.getContentResolver();
		
		Cursor mc = resolver
				.query(AmUris.appMsgHistoryCompare,
						projection,
						"AppMsg.appId=? AND " +
						"AppMsg.userId=? AND " 
						+ "MsgMember.memberUserId=? AND "
						+ "MsgMember.userId=? AND "
						+ "MsgMember.appId=? AND "
						+"AppMsg.createTimestamp>? AND " +
						"AppMsg.createTimestamp<? AND " 
						+"AppMsg.memberType=?", new String[] { appId, userId, targetUserid, userId, appId ,fromTimestamp,toTimestamp,memberType}, "AppMsg.createTimestamp DESC");
		return mc;
	}
	
	/**
	 * Applies the member match of queryByTimeRange but filters memberType on MsgMember. A row is
	 * kept when any of four cases holds: one of three windows running from fromTimestampN
	 * inclusive to toTimestampN exclusive with extensionN, or extension4 at any time. Sixteen
	 * placeholders take the sixteen arguments in order.
	 */
	public static Cursor queryByTimeAndExtension(Context context, String[] projection,
			String appId, String userId,String targetUserid,String memberType, String fromTimestamp1, String toTimestamp1,String extension1,
			String fromTimestamp2, String toTimestamp2,String extension2,String fromTimestamp3, String toTimestamp3,String extension3,
			String extension4) {
		ContentResolver resolver = context.getContentResolver();
		Cursor mc = resolver
				.query(AmUris.appMsgHistoryCompare,
						projection,
						"AppMsg.appId=? AND " +
						"AppMsg.userId=? AND " 
						+ "MsgMember.memberUserId=? AND "
						+ "MsgMember.userId=? AND "
						+ "MsgMember.appId=? AND "
						+ "MsgMember.memberType=? AND ("
						+"( AppMsg.createTimestamp>=? AND " 
						+"AppMsg.createTimestamp<? AND " 
						+"AppMsg.extension=?)"
						+" OR "
						+"( AppMsg.createTimestamp>=? AND " 
						+"AppMsg.createTimestamp<? AND " 
						+"AppMsg.extension=?)"
						+" OR "
						+"( AppMsg.createTimestamp>=? AND " 
						+"AppMsg.createTimestamp<? AND " 
						+"AppMsg.extension=?)"
						+" OR "
						+"( AppMsg.extension=?)"
						+")", 
						new String[] { appId, userId , targetUserid, userId, appId,memberType,
						fromTimestamp1,toTimestamp1,extension1,
						fromTimestamp2,toTimestamp2,extension2,
						fromTimestamp3,toTimestamp3,extension3,
						extension4}, 
						"AppMsg.createTimestamp DESC");
		return mc;
	}

	/**
	 * Double-checked locking creates the instance once; the argument of every later call is
	 * ignored.
	 */
	public static AppMsgQuery getInstance(Context context ) {
		if (instance == null) {
			synchronized (AppMsgQuery.class) {
				if (instance == null) {
					instance = new AppMsgQuery(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Succeeds only when AppMsg.updateMembersLocalStatus reports more than zero changed rows. Only
	 * then is the app's list URI notified, so observers reload; nothing is notified when no row
	 * matched.
	 */
	public final boolean updateAndNotify(String appId, String userId,
			String msgId, String status) {
		boolean success = AppMsg
				.updateMembersLocalStatus(getContext(), appId,
						userId,
						msgId,
						status) > 0;
		if (success) {
			getContext().getContentResolver().notifyChange(
					AppMsgManager.getListUri(appId, null), null);
		}
		return success;
	}
	

}
