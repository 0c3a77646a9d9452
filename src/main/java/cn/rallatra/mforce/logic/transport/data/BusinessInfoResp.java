package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

/**
 * Body and answer of the business (package) endpoints: /rest/boss/business_info answers with
 * businessInfo; /rest/boss/modify_user_packages sends one.
 */
public class BusinessInfoResp extends BaseResp {
    private BusinessInfo businessInfo;

    public final BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public final void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, BusinessInfoResp.class);
    }
}
