/*
 * Two content URIs, "/nd" and "/ndP", both directly under the provider base.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class NotificationDetailUris
{

	public static final Uri uri;
	public static final Uri pushUri;

	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/nd");
		pushUri = Uri.parse(ProviderUris.baseUri + "/ndP");
	}
}
