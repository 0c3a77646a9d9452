/*
 * Holds the content URI for ad rows, made by appending "/ad" to the provider's base URI.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class AdContract {
    public static final Uri uri = Uri.parse(ProviderUris.baseUri + "/ad");
}
