/*
 * Holds the content URI at path "/sc" under the provider base.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class ScheduleUris
{
	public final static Uri uri;

	static
	{
		uri = Uri.parse(ProviderUris.baseUri + "/sc");
	}
}
