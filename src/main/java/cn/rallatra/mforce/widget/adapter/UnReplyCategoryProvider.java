/*
 * Section key for ItemListAdapter: picks replied or unreplied by the same rule as
 * ReplyCategoryProvider, then maps that name through the owner's category map.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

final class UnReplyCategoryProvider extends CategoryKeyResolver2 {
	final ItemListAdapter owner;
	
	UnReplyCategoryProvider(ItemListAdapter owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
    public final String getKey(cn.rallatra.mforce.logic.loader.ChatMessage msg) {
		String cType = msg.getMediaType();
        String rId = null;
        HashMap<String, ContactInfo2> map = owner.getCategoryMap();
        if (!map.containsKey("itemCategoryReplied") || !"7".equals(cType)) {
        	rId = "itemCategoryUnReply";
        } else {
        	rId = "itemCategoryReplied";
        }
        // Example: media type "7" with a replied entry in the map returns that entry's getPhone
        // value; an unreplied message with no "itemCategoryUnReply" entry gets that literal name
        // as its key.
        return map.containsKey(rId) ? map.get(rId).getPhone() : rId;
    }
}
