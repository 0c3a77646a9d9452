/*
 * Click handler that appends a blank Item, tied to the owner's product and company, to the owner's
 * list and re-renders the list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.Item;

import java.util.ArrayList;

final class NewItemClickListener implements View.OnClickListener {
    final CardAddFood owner;

    NewItemClickListener(CardAddFood owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Creates the list on the first click.
        if (owner.items == null) {
            owner.items = new ArrayList<Item>();
        }
        Item item = new Item();
        item.setParentId(owner.productId);
        item.setCompanyId(owner.ownerId);
        // The id is the list size before adding; with three items, the new one gets "3".
        item.setId(String.valueOf(owner.items.size()));
        owner.getHost();
        item.setCreatorId(UserInfo
                .getInstance().getUserId());
        owner.items.add(item);
        owner.renderItems(owner.items);
    }
}
