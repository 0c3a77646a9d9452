/*
 * Picture content URIs: "/pi" under the provider base, a reply path "/r" below it, and two
 * sub-paths nested under that reply path.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class PictureUris
{
	public static final Uri uri;
	public static final Uri replyUri;
	public static final Uri replyInfoUri;
	public static final Uri replyTrashUri;
	
	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/pi");
		replyUri = Uri.parse(uri + "/r");
		replyInfoUri = Uri.parse(uri + "/r/iv");
		replyTrashUri = Uri.parse(uri + "/r/rt");
	}
}
