/*
 * Root content URI that the other URI holders append their paths to.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public abstract class ProviderUris
{
	public static final Uri baseUri;

	static
	{
		baseUri = Uri.parse("content://cn.soldalix.mforce");
	}
}
