/*
 * Batch of user data lists: users, relations, metadata, accounts and contact bindings, each
 * settable and readable, with parse and toJson converting to and from JSON. parse lets
 * JsonSyntaxException through.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

public class UserSyncData {
    private List<ContactBinding> bindings;


    public static UserSyncData parse(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, UserSyncData.class);
    }

    /**
     * Gson is given UserSyncData.class as the type, so calling this on PackageUserData writes only
     * the fields declared here, without pkgIds.
     */
    public String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, UserSyncData.class);
    }

    public final void setUsers(List<OrgUser> value) {
        users = value;
    }

    public final void setRelations(List<RelationData> value) {
        relations = value;
    }

    public final List<OrgUser> getUsers() {
        return users;
    }

    public final List<RelationData> getRelations() {
        return relations;
    }

    public final void setMetaDatas(List<MetaData> value) {
        metaDatas = value;
    }

    public final List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public final void setAccounts(List<UserAccount> users) {
        this.accounts = users;
    }

    public final List<UserAccount> getAccounts() {
        return accounts;
    }

    /**
     * Every list stays null until set or parsed from a present key.
     */
    private List<OrgUser> users;
    private List<RelationData> relations;
    private List<MetaData> metaDatas;
    private List<UserAccount> accounts;

    public final List<ContactBinding> getBindings() {
        return bindings;
    }

    public final void setBindings(List<ContactBinding> bindings) {
        this.bindings = bindings;
    }
}
