/*
 * Key provider for AppMsgListFragment5 that sorts each message into today, this week or before
 * this week, based on its sort key parsed with parseGmtTime. A bucket is considered only if its
 * name exists in the owner's category map, and today wins over this week. The key returned is the
 * entry's getPhone() value, or the bare name if the map lacks that entry.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.HashMap;

final class TodayCategoryResolver extends CategoryKeyResolver2 {
    private Context context;
    final AppMsgListFragment5 owner16;

    public TodayCategoryResolver(AppMsgListFragment5 owner16, Context context) {
        super(owner16);
        this.owner16 = owner16;
        this.context = context;
    }

    @Override
    public final String getKey(ChatMessage item) {
        HashMap<String, ContactInfo2> categories = owner16.getCategoryMap();
        String key = "itemCategoryBeforeThisWeek";
        if (categories.containsKey("toDayItemCategory")) {
            Context context = this.context;
            // Returns at once; otherwise a message from today would also match the this-week test
            // below.
            if (TimeFormatUtil.isToday(TimeFormatUtil.parseGmtTime(item.getSortKey()))) {
                key = "toDayItemCategory";
                return owner16.getCategoryMap().containsKey(key) ? owner16.getCategoryMap().get(key).getPhone() : key;
            }
        }
        if (categories.containsKey("weeksNoTodayItemCategory")) {
            Context context = this.context;
            if (TimeFormatUtil.isThisWeek(TimeFormatUtil.parseGmtTime(item.getSortKey()))) {
                key = "weeksNoTodayItemCategory";
            }
        }
        // Example: a message from earlier this week gets the weeksNoTodayItemCategory entry's
        // value when that entry exists. Otherwise the default name itemCategoryBeforeThisWeek is
        // looked up, and returned unchanged if absent.
        return owner16.getCategoryMap().containsKey(key) ? owner16.getCategoryMap().get(key).getPhone() : key;
    }
}
