/*
 * Supplies the node data sent as a JSON body and the business id placed in URLs.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;

public interface BusinessDataParams {
    public NodeInfoHolder getBusinessData();
    public String getBusinessId();
}
