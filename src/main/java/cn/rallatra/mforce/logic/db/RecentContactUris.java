/*
 * Holds the content URI at path "/rc" under the provider base.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class RecentContactUris
{
	public static final Uri uri;
	
	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/rc");
	}
}
