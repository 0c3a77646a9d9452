/*
 * Implements BusinessItemParams by returning description as the business id and icon as the item
 * data; its package-private fields have no setters, so only same-package code assigns them.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.BusinessItemParams;
import cn.rallatra.mforce.logic.transport.data.ItemResp;

public final class PrimaryItem implements BusinessItemParams {
    String label;
    String description;
    ItemResp icon;
    final ProductManager owner;


    public PrimaryItem(ProductManager owner) {
        this.owner = owner;
    }

    @Override
    public String getBusinessId() {
        return description;
    }

    @Override
    public ItemResp getItemData() {
        return icon;
    }
}
