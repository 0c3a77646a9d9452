/*
 * Holds the ParentInfoResp that ContactRequestManager.submitBatch sends, and exposes it to the
 * transport through PayloadHolder.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.PayloadHolder;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;

final class ObjectPayload implements PayloadHolder {
    private ParentInfoResp payload;

    @Override
    public final ParentInfoResp getPayload() {
        return payload;
    }

    public final void setPayload(ParentInfoResp body) {
        payload = body;
    }
}
