/*
 * Content URIs for messages under the provider base: a root path, a chat path, and separate update
 * paths for incremental data, message id, timestamp, latest message id and unread count.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class ConversationUris
{
	public static final Uri messagesUri;
	public static final Uri chatUri;
	public static final Uri incrementalUpdateUri;
	public static final Uri msgIdUpdateUri;
	public static final Uri timestampUpdateUri;
	public static final Uri latestMsgIdUpdateUri;
	public static final Uri unreadCountUpdateUri;
	public static final Uri summaryUri;

	static
	{
		messagesUri = Uri.parse(ProviderUris.baseUri + "/is");
		chatUri = Uri.parse(messagesUri + "/c");
		incrementalUpdateUri = Uri.parse(messagesUri + "/updateIncremental");
		msgIdUpdateUri = Uri.parse(messagesUri + "/updateMsgId");
		timestampUpdateUri = Uri.parse(messagesUri + "/updateTimesTamp");
		latestMsgIdUpdateUri = Uri.parse(messagesUri + "/updateLatestMsgId");
		unreadCountUpdateUri = Uri.parse(messagesUri + "/updateUnreadCount");
		// summaryUri hangs off the provider base, not off messagesUri.
		summaryUri = Uri.parse(ProviderUris.baseUri + "/isSummary");
	}
}
