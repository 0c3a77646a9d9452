package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

/**
 * One business-data row (a reply option of the work report, /rest/workreport/reply): id, name,
 * owning app and company, creator and status ("1" active, "0"/"d" removed). Also stored locally
 * as a JSON list by BusinessManager.
 */
public class BusinessItem extends StatusBase {
    private Long id;
    private String name;
    private Long appId;
    private Long companyId;
    private Long creator;

    /**
     * Malformed JSON throws, as Gson does.
     */
    public static BusinessItem parse(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, BusinessItem.class);
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, BusinessItem.class);
    }

    public final Long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Long getAppId() {
        return appId;
    }

    public final void setAppId(Long appId) {
        this.appId = appId;
    }

    public final Long getCompanyId() {
        return companyId;
    }

    public final void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public final Long getCreator() {
        return creator;
    }

    public final void setCreator(long creator) {
        this.creator = creator;
    }
}
