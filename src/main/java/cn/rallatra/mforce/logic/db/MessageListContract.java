/*
 * Holds two table names and the content URI at "/msgl" under the provider base.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class MessageListContract
{
	@Deprecated
	public static String messageListTable = "MsgList";
	public static String messageInfoTable = "MsgInfo";
	public static final Uri uri;

	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/msgl");
	}
}
