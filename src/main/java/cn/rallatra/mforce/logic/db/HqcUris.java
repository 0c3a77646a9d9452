/*
 * Holds the one content URI formed from ProviderUris.baseUri plus "/hqc".
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class HqcUris {
    public final static Uri hqcUri = Uri.parse(ProviderUris.baseUri + "/hqc");
}
