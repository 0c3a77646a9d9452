/*
 * Implements BusinessItemIdHolder by returning caption as the item id; caption and hint are
 * package-private, and owner is fixed at construction.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.BusinessItemIdHolder;

public final class SecondaryItem implements BusinessItemIdHolder {
    final ProductManager owner;
    String caption;
    String hint;


    public SecondaryItem(ProductManager owner) {
        this.owner = owner;
    }

    @Override
    public String getItemId() {
        return caption;
    }
}
