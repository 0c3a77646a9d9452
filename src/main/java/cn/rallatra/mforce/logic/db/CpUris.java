/*
 * Holds the one content URI formed from ProviderUris.baseUri plus "/cp".
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class CpUris {
    public final static Uri cpUri = Uri.parse(ProviderUris.baseUri + "/cp");
}
