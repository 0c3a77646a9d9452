/*
 * Maps a status code to a section header name for AppMsgListAdapter3: "0" gives not finished, "1"
 * gives finished, and "2" or any other value, null included, gives history.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

final class ItemCategoryByStatusProvider extends CategoryKeyByCodeResolver {
	final AppMsgListAdapter3 owner;
	
	ItemCategoryByStatusProvider(AppMsgListAdapter3 owner) {
		super(owner);
		this.owner = owner;
	}
	@Override
	public final String resolveKeyForCode(ChatMessage msg, String ca) {
		String cType = null;
        if ("0".equals(ca)) {
        	cType = "itemCategoryNoFinished";
        } else if ("1".equals(ca)) {
        	cType = "finishedItemCategory";
        } else if ("2".equals(ca)) {
        	cType = "itemCategoryHistory";
        } else {
        	cType = "itemCategoryHistory";
        }
        return cType;
	}
	@Override
	public final String getHeader(Object item, String ca, String extra) {
		return resolveKeyForCode((ChatMessage) item, ca);
	}
}
