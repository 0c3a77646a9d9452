/*
 * Holds the content URI at path "/ss" under the provider base.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class SessionUris
{
	public static final Uri uri;

	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/ss");
	}
}
