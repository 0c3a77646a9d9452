/*
 * Carries the same three lists as DataBundle (users, relations and metaDatas), but as a BaseResp
 * subclass with its own JSON parser.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;
import java.util.List;

public class SyncData extends BaseResp{
    private List<PinyinUserInfo> users;
    private List<RelationData> relations;
    private List<MetaData> metaDatas;

    /**
     * Parse errors are not caught, so malformed JSON throws to the caller. A null or empty string
     * yields null.
     */
    public static SyncData fromJson(String json){
        return GsonHolder.getGsonExcludeStatic().fromJson(json,SyncData.class);
    }

    public final List<PinyinUserInfo> getUsers() {
        return users;
    }

    public final List<RelationData> getRelations() {
        return relations;
    }

    public final List<MetaData> getMetaDatas() {
        return metaDatas;
    }
}
