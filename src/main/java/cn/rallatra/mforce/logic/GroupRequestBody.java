/*
 * Wraps a BusinessInfoResp so that member updates can travel through the billing transport's
 * payload-holder interface.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.BillingPayloadHolder;
import cn.rallatra.mforce.logic.transport.data.BusinessInfoResp;

public final class GroupRequestBody implements BillingPayloadHolder {
    private BusinessInfoResp data;

    @Override
    public final BusinessInfoResp getPayload() {
        return data;
    }

    public final void setData(BusinessInfoResp data) {
        this.data = data;
    }
}
