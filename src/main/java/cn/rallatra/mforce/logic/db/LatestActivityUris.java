/*
 * Holds the single content URI at "/la" under the provider base.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class LatestActivityUris
{
	public final static Uri uri;

	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/la");
	}
}
