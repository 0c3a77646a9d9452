/*
 * Invite content URIs: a root path under the provider base with two sub-paths below it.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class InviteUris
{
	public static final Uri baseUri;
	public static final Uri inviteUri;
	public static final Uri hippUri;
	
	static
	{
		baseUri = Uri.parse(ProviderUris.baseUri + "/iv");
		inviteUri = Uri.parse(baseUri + "/h");
		hippUri = Uri.parse(baseUri + "/hipp");
	}
}
