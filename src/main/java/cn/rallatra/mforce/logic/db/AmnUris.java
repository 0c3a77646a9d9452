/*
 * Defines the "/amn" content URI and an "/ai" child path beneath it.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class AmnUris {
	public static final Uri uri = Uri.parse(ProviderUris.baseUri + "/amn");
	public static final Uri aiUri = Uri.parse(uri + "/ai");
}
