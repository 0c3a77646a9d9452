/*
 * Holder that implements BusinessDataParams by returning the stored NodeInfoHolder as business
 * data and the status text as the business id; requestId has its own accessors and is not part of
 * that interface.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.BusinessDataParams;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;

public final class ResponseHolder implements BusinessDataParams {
    private String requestId;
    private NodeInfoHolder response;
    private String statusText;


    public String getRequestId() {
        return requestId;
    }

    public void setResponse(NodeInfoHolder response) {
        this.response = response;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    @Override
    public NodeInfoHolder getBusinessData() {
        return response;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getBusinessId() {
        return statusText;
    }
}
