/*
 * Builds the message content URIs, all nested under imUri (ProviderUris.baseUri plus "/im"). imUri
 * must stay first because the later initialisers read it.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class ImUris {
    public final static Uri imUri = Uri.parse(ProviderUris.baseUri + "/im");
    public final static Uri imSessionUri = Uri.parse(imUri + "/c");
    public final static Uri imAttachmentUri = Uri.parse(imUri + "/atta");
    public final static Uri imContactIdGroupUri = Uri.parse(imUri + "/contactIdGroup");
    public final static Uri imLimitGroupUri = Uri.parse(imUri + "/limitGroup");
    /**
     * Unlike the others, this one and imLscUri keep a trailing slash in their string, as in
     * baseUri + "/im/lsc/".
     */
    public final static Uri imLimitContactUri = Uri.parse(imUri + "/limitContact/");
    public final static Uri imLsgUri = Uri.parse(imUri + "/lsg");
    public final static Uri imLscUri = Uri.parse(imUri + "/lsc/");
    public final static Uri imLimitUri = Uri.parse(imUri + "/limit");
}
