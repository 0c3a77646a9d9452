/*
 * Chooses a section name for an item from its header code and media type. Names are tested in a
 * fixed order, and most branches also require the name to be present in the owner's category map.
 * Unlike CategoryKeyResolver2, it returns the raw name rather than a value looked up in the map.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

public class CategoryKeyByCodeResolver implements SectionHeaderProvider {
    final ItemCategoryListFragment owner;

    public CategoryKeyByCodeResolver(ItemCategoryListFragment owner) {
        this.owner = owner;
    }

    /**
     * The first match wins, so order sets precedence. Code "0" prefers itemCategoryAll, then
     * importantItemCategory. Media types "5" and "6" go to finishedItemCategory before any other
     * code test. Example: code "4" gives closeItemCategory if that entry exists; otherwise it
     * falls through to itemCategoryStage.
     */
    public String resolveKeyForCode(ChatMessage item, String code) {
        String key;

        HashMap<String, ContactInfo2> categories = owner.getCategoryMap();
        String contentType = item.getMediaType();
        if ("0".equals(code) && categories.containsKey("itemCategoryAll")) {
            key = "itemCategoryAll";
        } else if ("0".equals(code) && categories.containsKey("importantItemCategory")) {
            key = "importantItemCategory";
        } else  if (categories.containsKey("finishedItemCategory") && ("6".equals(contentType) || "5".equals(contentType)))  {
            key = "finishedItemCategory";
        } else if ("4".equals(code) && categories.containsKey("closeItemCategory")) {
            key = "closeItemCategory";
        } else if ("2".equals(code) && categories.containsKey("creatorItemCategory")) {
            key = "creatorItemCategory";
        } else if ("1".equals(code) && categories.containsKey("toItemCategory")) {
            key = "toItemCategory";
        } else if (!"3".equals(code) || !categories.containsKey("ccItemCategory")) {
            if ("0".equals(code) && categories.containsKey("weekItemCategory")) {
                key = "weekItemCategory";
            } else if ("1".equals(code) && categories.containsKey("itemCategoryBeforeThisWeek")) {
                key = "itemCategoryBeforeThisWeek";
            } else if ("1".equals(code) && categories.containsKey("classContestHistoryWeekCategory")) {
                key = "classContestHistoryWeekCategory";
            } else if ("4".equals(code)) {
                // Unlike the other branches, this name is returned without checking the map.
                key = "itemCategoryStage";
            } else {
                // Fallback when nothing else matched; it is also returned without a map check.
                key = "ccItemCategory";
            }
        } else {
            key = "ccItemCategory";
        }

        return key;
    }

    /**
     * The header argument is the code passed on; body is not used.
     */
    @Override
    public String getHeader(Object item, String header, String body) {
        ChatMessage purse = (ChatMessage) item;
        return resolveKeyForCode(purse, header);
    }
}
