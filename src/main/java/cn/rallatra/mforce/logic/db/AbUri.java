/*
 * Holds the content URI made by appending "/ab" to ProviderUris.baseUri.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class AbUri {
	public static final Uri uri = Uri.parse(ProviderUris.baseUri + "/ab");
}
