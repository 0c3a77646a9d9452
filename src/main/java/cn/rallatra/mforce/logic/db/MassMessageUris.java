/*
 * Two content URIs: "/mm" under the provider base and its "limitOne" sub-path.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class MassMessageUris
{
	public static final Uri uri;
	public static final Uri limitOneUri;
	
	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/mm");
		limitOneUri = Uri.parse(uri + "/" + "limitOne");
	}
}
