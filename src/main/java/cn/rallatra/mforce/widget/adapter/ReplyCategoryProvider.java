/*
 * Chooses a section header for ItemListAdapter. A message goes under replied only when its media
 * type is "7" and the owner's category map has an "itemCategoryReplied" entry. Every other message
 * goes under unreplied, including media type "7" when that entry is missing, and the code argument
 * is ignored.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

final class ReplyCategoryProvider extends CategoryKeyByCodeResolver {
	final ItemListAdapter owner;
	
	ReplyCategoryProvider(ItemListAdapter owner) {
		super(owner);
		this.owner = owner;
	}
	@Override
	public final String resolveKeyForCode(ChatMessage msg, String ca) {
		 HashMap<String, ContactInfo2> map = owner.getCategoryMap();
        String cType = msg.getMediaType();
        return (!map.containsKey("itemCategoryReplied") || !"7".equals(cType))
        		? "itemCategoryUnReply" : "itemCategoryReplied";
    }
	@Override
	public final String getHeader(Object item, String ca, String extra) {
		return resolveKeyForCode((ChatMessage) item, ca);
	}
}
