/*
 * Defines the "/amt" content URI plus a "/limitOne" child path beneath it.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class AmtUris {
	public static final Uri uri = Uri.parse(ProviderUris.baseUri + "/amt");
	public static final Uri limitOneUri = Uri.parse(uri + "/limitOne");
}
