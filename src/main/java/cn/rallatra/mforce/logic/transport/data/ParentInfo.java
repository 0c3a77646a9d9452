package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

/**
 * A pick-up card of the shuttle service (/rest/shuttle/*): the person allowed to fetch a student
 * (a parent, or a temporary person entrusted by one), with the card code and its validity dates.
 * type 13 is a parent's own card; other types are entrusted cards.
 */
public class ParentInfo {
    private String id;
    private String name;
    private String avatar;
    private String mobile;
    /**
     * There is no setter, so the card code only ever comes from the server's JSON.
     */
    private String code;
    private String relation;
    /**
     * Primitive, so a card without a type reads as 0. That is not 13, so the card counts as
     * entrusted.
     */
    private int type;
    private String entruster;
    /**
     * Validity dates are kept as strings, in whatever form the server sends.
     */
    private String startDate;
    private String endDate;
    private String className;
    /**
     * No setters here. PickUpPersonInfo sets both for the addCertificate request.
     */
    protected String parentId;
    protected String userId;

    /**
     * Malformed JSON throws, as Gson does.
     */
    public static ParentInfo parse(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, ParentInfo.class);
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, ParentInfo.class);
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getCode() {
        return code;
    }

    public final String getRelation() {
        return relation;
    }

    public final void setRelation(String relation) {
        this.relation = relation;
    }

    public final int getType() {
        return type;
    }

    public final String getEntruster() {
        return entruster;
    }

    public final void setEntruster(String entruster) {
        this.entruster = entruster;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final String getEndDate() {
        return endDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final String getClassName() {
        return className;
    }
}
