/*
 * Node in an organization tree: a Long id and parentId link it to its parent, alongside name,
 * type, company, app, creator, pinyin and timestamps.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class OrgNode extends StatusBase {

    /**
     * Ids are boxed Longs, so a missing id or parentId reads as null rather than 0. Code comparing
     * them should use equals, since == on Long compares references outside the small cached range.
     */
    private Long id;
    private Long parentId;
    private String name;
    private Long companyId;
    private String type;
    private String lastModifyTime;
    private String createTime;
    private Long appId;
    private Long creator;
    /**
     * pinyin, createTime and lastModifyTime have getters only and are filled reflectively, for
     * example by Gson.
     */
    private String pinyin;

    public final Long getId() {
        return this.id;
    }

    public final void setId(final Long id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setAppId(final Long appId) {
        this.appId = appId;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final void setCreator(final Long creator) {
        this.creator = creator;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getPinyin() {
        return this.pinyin;
    }

    public final void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public final Long getAppId() {
        return this.appId;
    }

    public final Long getCreator() {
        return this.creator;
    }

    public final Long getCompanyId() {
        return this.companyId;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getLastModifyTime() {
        return this.lastModifyTime;
    }

    public final String getType() {
        return this.type;
    }
}
