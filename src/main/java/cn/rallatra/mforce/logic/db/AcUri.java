/*
 * Holds the content URI made by appending "/ac" to ProviderUris.baseUri.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class AcUri {
	public static final Uri uri = Uri.parse(ProviderUris.baseUri + "/ac");
}
