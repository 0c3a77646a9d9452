/*
 * Builds content URIs under the cr path: crUri is ProviderUris.baseUri plus "/cr", and every other
 * constant appends a segment to crUri's string form.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class CrUris {
    public final static Uri crUri = Uri.parse(ProviderUris.baseUri + "/cr");
    /**
     * Static fields initialise in textual order, so crUri must stay above this line or the string
     * would begin with "null".
     */
    public final static Uri userUri = Uri.parse(crUri + "/u");
    public final static Uri otherUserUri = Uri.parse(crUri + "/otherUser");
    public final static Uri parentUserUri = Uri.parse(crUri + "/parentUser");
    public final static Uri infoContactUri = Uri.parse(crUri + "/infoContact");
    public final static Uri joinContactGroupByPCIdUri = Uri.parse(crUri + "/joinContactGroupByPCId");
    public final static Uri groupByPCIdUri = Uri.parse(crUri + "/groupByPCId");
}
