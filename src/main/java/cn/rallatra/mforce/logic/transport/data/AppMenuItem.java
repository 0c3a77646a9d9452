/*
 * Read-only description of one menu entry: id, name, parent id, type and behavior ids, logo, sort
 * key, a hide flag and several rule strings, all kept as the text received in JSON. With no
 * setters, instances are filled by deserialization and only read afterwards.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class AppMenuItem extends StatusBase {


    public String getToDoShowRule() {
        return this.toDoShowRule;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getTypeId() {
        return this.typeId;
    }

    public String getBehaviorId() {
        return this.behaviorId;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getSort() {
        return this.sort;
    }

    public String getShowRule() {
        return this.showRule;
    }

    /**
     * link is a boxed Boolean, so it is null, not false, when the JSON omits it; callers that
     * unbox it must check for null first.
     */
    public Boolean getLink() {
        return this.link;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getLastModifyTime() {
        return this.lastModifyTime;
    }

    public String getHide() {
        return this.hide;
    }

    public String getDefMessage() {
        return this.defMessage;
    }


    public String getDelRule() {
        return this.delRule;
    }

    private String delRule;
    private String hide;
    private Boolean link;
    private String toDoShowRule;
    private String defMessage;
    private String id;
    private String name;
    private String parentId;
    private String showRule;
    private String lastModifyTime;
    private String typeId;
    private String behaviorId;
    private String logo;
    private String sort;
}
