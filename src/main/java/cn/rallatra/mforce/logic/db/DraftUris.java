/*
 * Holds the one content URI formed from ProviderUris.baseUri plus "/draft".
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class DraftUris {
    public final static Uri draftUri = Uri.parse(ProviderUris.baseUri + "/draft");
}
