/*
 * Collects, as constants built once when the class loads, the content URI for "/am" and a URI for
 * each of many named queries. Most are siblings of uri: each appends its own path segment directly
 * to ProviderUris.baseUri. Five of them (limitOne, appMsgHistoryCompare, appMsgCountClassCompare,
 * updateLatestReply and limit) are built from uri itself, so they sit one level below "/am".
 * Callers receive the path string, not the field name, and the two often differ: groupByAppId, for
 * example, is "/amGroupByAppId".
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class AmUris {
	/**
	 * Static fields initialize in textual order, so uri must stay above every constant built from
	 * it. If it moved below them, the compiler would reject the forward reference.
	 */
	public static final Uri uri = Uri.parse(ProviderUris.baseUri + "/am");
	public static final Uri selfUnreadGroupByMsgId = Uri.parse(ProviderUris.baseUri
			+ "/amSelfUnreadGroupByMsgId");
	public static final Uri selfUnreadGroupByAppId = Uri.parse(ProviderUris.baseUri
			+ "/amSelfUnreadGroupByAppId");
	public static final Uri selfUnreadGroupByAppIdAndDate = Uri
			.parse(ProviderUris.baseUri + "/amSelfUnreadGroupByAppIdAndDate");

	public static final Uri selfUnreadGroupByAppIdAndStatus = Uri
			.parse(ProviderUris.baseUri + "/amSelfUnreadGroupByAppIdAndStatus");
	public static final Uri selfUnreadGroupByMsgTime = Uri
			.parse(ProviderUris.baseUri + "/amSelfUnreadGroupByMsgTime");

	public static final Uri appMsgNotificationUnread = Uri.parse(ProviderUris.baseUri
			+ "/appMsgNotificationUnread");

	public static final Uri appMsgSingleDetails = Uri.parse(ProviderUris.baseUri
			+ "/appMsgSingleDetails");
	public static final Uri unreadCountByAssort = Uri.parse(ProviderUris.baseUri
			+ "/unreadCountByAssort");

	public static final Uri summaryByParentMsgUpdateTime = Uri
			.parse(ProviderUris.baseUri + "/amSummaryByParentMsgUpdateTime");

	public static final Uri summaryByParentMsgCreateTime = Uri
			.parse(ProviderUris.baseUri + "/amSummaryByParentMsgCreateTime");

	/**
	 * The field name drops the "am" prefix that its path keeps. The field can be renamed freely,
	 * but editing the path string changes the URI that callers send.
	 */
	public static final Uri countUnfinishAndDeadline = Uri
			.parse(ProviderUris.baseUri + "/amCountUnfinishAndDeadline");
	public static final Uri countMyUnfinish = Uri.parse(ProviderUris.baseUri
			+ "/amCountMyUnfinish");
	public static final Uri countUnreadByAppId = Uri.parse(ProviderUris.baseUri
			+ "/amCountUnreadByAppId");

	public static final Uri groupByAppId = Uri.parse(ProviderUris.baseUri
			+ "/amGroupByAppId");

	public static final Uri msgIdUnfinishMemberType = Uri
			.parse(ProviderUris.baseUri + "/amMsgIdUnfinishMemberType");
	public static final Uri msgIdUnfinishMemberTypeTo = Uri
			.parse(ProviderUris.baseUri + "/amMsgIdUnfinishMemberTypeTo");
	public static final Uri msgIdFinish = Uri.parse(ProviderUris.baseUri
			+ "/amMsgIdFinish");

	public static final Uri unFinishEndTime = Uri.parse(ProviderUris.baseUri
			+ "/unFinishEndTime");
	public static final Uri finishEndTime = Uri.parse(ProviderUris.baseUri
			+ "/finishEndTime");

	public static final Uri relationMsgIds = Uri.parse(ProviderUris.baseUri
			+ "/relationMsgIds");

	public static final Uri appMsgUnreadByMsgIds = Uri
			.parse(ProviderUris.baseUri + "/appMsgUnreadByMsgIds");
	
	public static final Uri appMsgUnreadByMsgIdsUnion = Uri
			.parse(ProviderUris.baseUri + "/appMsgUnreadByMsgIdsUnion");

	public static final Uri appMsgLastMsgByMsgIds = Uri
			.parse(ProviderUris.baseUri + "/appMsgLastMsgByMsgIds");

	public static final Uri limitOne = Uri.parse(uri + "/limitOne");
	
	public static final Uri appMsgHistoryCompare = Uri.parse(uri + "/appMsgHistoryCompare");
	
	public static final Uri appMsgCountClassCompare = Uri.parse(uri + "/appMsgCountClassCompare");
	
	public static final Uri selfUnreadGroupByAppIdAndGroupRule = Uri
			.parse(ProviderUris.baseUri + "/amSelfUnreadGroupByAppIdAndGroupRule");
	
	/**
	 * Keep the path "/amljc" exactly as written, since the string, not the field name, is what
	 * ends up in the URI.
	 */
	public static final Uri ljc = Uri.parse(ProviderUris.baseUri
			+ "/amljc");
	
	public static final Uri groupByFromUserId  = Uri.parse(ProviderUris.baseUri
			+ "/groupByFromUserId");
	
	public static final Uri planByUserId  = Uri.parse(ProviderUris.baseUri
			+ "/planByUserId");
	
	public static final Uri planByPersonStatus  = Uri.parse(ProviderUris.baseUri
			+ "/planByPersonStatus");
	public static final Uri planUnReadCount  = Uri.parse(ProviderUris.baseUri
			+ "/planUnReadCount");
	public static final Uri growByUserId  = Uri.parse(ProviderUris.baseUri
			+ "/growByUserId");
	public static final Uri growUnreadClassCount  = Uri.parse(ProviderUris.baseUri
			+ "/growUnreadClassCount");
	
	public static final Uri groupByGroupRule  = Uri.parse(ProviderUris.baseUri
			+ "/amGroupByGroupRule");
	public static final Uri groupByCategoryId  = Uri.parse(ProviderUris.baseUri
			+ "/amGroupByCategoryId");
	
	public static final Uri byStatusGroupByCategoryId  = Uri.parse(ProviderUris.baseUri
			+ "/amByStatusGroupByCategoryId");
	
	public static final Uri groupByGroupruleCreateTime  = Uri.parse(ProviderUris.baseUri
			+ "/amGroupByGroupruleCreateTime");
	
	public static final Uri unreadCountsByMemberType  = Uri.parse(ProviderUris.baseUri
			+ "/unreadCountsByMemberType");
	
	public static final Uri unreadGroupByMsgId  = Uri.parse(ProviderUris.baseUri
			+ "/amUnreadGroupByMsgId");
	public static final Uri foodMsgByTime  = Uri.parse(ProviderUris.baseUri
			+ "/foodMsgByTime");
	
	public static final Uri salesCount  = Uri.parse(ProviderUris.baseUri
			+ "/salesCount");
	
	public static final Uri joinAttachment  = Uri.parse(ProviderUris.baseUri
			+ "/joinAttachment");
	
	/**
	 * Calls toString() explicitly and gives baseUri + "/am/updateLatestReply", the same result
	 * that the implicit concatenation gives for limitOne.
	 */
	public static final Uri updateLatestReply  = Uri.parse(uri . toString() 
			+ "/updateLatestReply");
	
	public static final Uri limit  = Uri.parse(uri . toString() 
			+ "/limit");
	
}
