/*
 * Holds the content URI made by appending "/banner" to ProviderUris.baseUri.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class BannerUri {
	public final static Uri uri = Uri.parse(ProviderUris.baseUri + "/banner");
}
