/*
 * Supplies the business id for the items URL and the item sent as JSON.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.ItemResp;

public interface BusinessItemParams {
    public String getBusinessId();

    public ItemResp getItemData();
}
