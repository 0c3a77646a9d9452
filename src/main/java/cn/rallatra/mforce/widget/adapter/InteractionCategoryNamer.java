/*
 * Maps each chat message to the section label shown for it in the interaction list, using the
 * owning widget's category map.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.utils.DateRangeUtil;

public final class InteractionCategoryNamer implements SectionKeyProvider {
    final InteractionListWidget owner;

    public InteractionCategoryNamer(InteractionListWidget interactionListWidget) {
        super();
        owner = interactionListWidget;
    }

    @Override
    public final String getKey(Object obj) {
        ChatMessage item = (ChatMessage) obj;
        HashMap<String, ContactInfo2> map = owner.getCategoryMap();
        // The week key is tried first, then month, else before, and week or month is picked only
        // if the map has that key. The chosen key is swapped for its entry's remark when present;
        // for example, a message from this week with only a month entry in the map lands in the
        // month section.
        String key = "interactionItemCategoryBefore";

        if (map.containsKey("interactionItemCategoryWeek") &&
                DateRangeUtil.isInThisWeek(item.getTimestamp())) {
            key = "interactionItemCategoryWeek";
        } else if (map.containsKey("interactionItemCategoryMonth") &&
                DateRangeUtil.isInThisMonth(item.getTimestamp())) {
            key = "interactionItemCategoryMonth";
        }

        if (map.containsKey(key)) {
            ContactInfo2 categoryInfo = map.get(key);
            return categoryInfo.getRemark();
        }

        return key;
    }
}
