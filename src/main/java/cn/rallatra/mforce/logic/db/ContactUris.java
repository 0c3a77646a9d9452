/*
 * Defines the content URIs for contact queries. Each one is parsed once, when the class loads,
 * from ProviderUris.baseUri plus one path segment. Callers pass these constants to a content
 * resolver, and the provider that receives them decides which table, join or grouping each path
 * selects. A path string changed here must therefore still match a path that provider recognises.
 */
package cn.rallatra.mforce.logic.db;

import android.net.Uri;

public final class ContactUris {
    /**
     * The plain contact path is the single segment "/c", as in baseUri + "/c". The other constants
     * spell out their join or grouping in full.
     */
    public final static Uri contactUri = Uri.parse(ProviderUris.baseUri + "/c");
    public final static Uri contactWithChildrenCountUri = Uri.parse(ProviderUris.baseUri +
            "/contactWithChildrenCount");
    public final static Uri contactJoinOrgContactUri = Uri.parse(ProviderUris.baseUri +
            "/contactJoinOrgContact");
    public final static Uri contactJoinRelationUri = Uri.parse(ProviderUris.baseUri +
            "/contactJoinRelation");
    public final static Uri contactJoinRelationOrgContactUri = Uri.parse(ProviderUris.baseUri +
            "/contactJoinRelationOrgContact");

    public final static Uri contactJoinNodeRelationUri = Uri.parse(ProviderUris.baseUri +
            "/contactJoinNodeRelation");

    public final static Uri contactTeacherClassAppMsgUri = Uri.parse(ProviderUris.baseUri +
            "/contactTeacherClassAppMsg");

    public final static Uri contactTeacherStudentAppMsgUri = Uri.parse(ProviderUris.baseUri +
            "/contactTeacherStudentAppMsg");

    public final static Uri contactParentStudentAppMsgUri = Uri.parse(ProviderUris.baseUri +
            "/contactParentStudentAppMsg");

    public final static Uri contactParentTeacherAppMsgUri = Uri.parse(ProviderUris.baseUri +
            "/contactParentTeacherAppMsg");

    public final static Uri contactGroupByTypeUri = Uri.parse(ProviderUris.baseUri +
            "/contactGroupByType");

    public final static Uri contactClassParentCountUri = Uri.parse(ProviderUris.baseUri +
            "/contactClassParentCount");

}
