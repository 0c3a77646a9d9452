/*
 * Groups three lists: users with pinyin, relations and metadata records. GroupResponse returns two
 * of these, as group and as pimInfo. Each getter returns its stored list as it is, so a list that
 * was never filled is null.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class DataBundle {
    private List<PinyinUserInfo> users;

    private List<RelationData> relations;

    private List<MetaData> metaDatas;

    /**
     * Getter of users.
     */
    public final List<PinyinUserInfo> getUsers() {
        return users;
    }

    /**
     * Getter of relations.
     */
    public final List<RelationData> getRelations() {
        return relations;
    }

    /**
     * Getter of metaDatas.
     */
    public final List<MetaData> getMetaDatas() {
        return metaDatas;
    }

}
