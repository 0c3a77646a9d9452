/*
 * Header provider for AppMsgListFragment5 that ignores the item and maps the code alone to a date
 * section name. Code "0" gives toDayItemCategory and "1" gives weeksNoTodayItemCategory. Anything
 * else, including null, gives itemCategoryBeforeThisWeek. No map check is made.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

final class CategoryResolver extends CategoryKeyByCodeResolver {
    final AppMsgListFragment5 owner17;

    CategoryResolver(AppMsgListFragment5 owner17) {
        super(owner17);
        this.owner17 = owner17;
    }

    @Override
    public final String resolveKeyForCode(ChatMessage item, String code) {
        String key = "itemCategoryBeforeThisWeek";

        if ("0".equals(code)) {
            key = "toDayItemCategory";
        } else if ("1".equals(code)) {
            key = "weeksNoTodayItemCategory";
        }

        return key;
    }

    @Override
    public final String getHeader(Object arg, String str, String str2) {
        ChatMessage purse = (ChatMessage) arg;
        return resolveKeyForCode(purse, str);
    }
}
