/*
 * Assigns each chat message a section key by comparing the time captured at construction with the
 * message's last date range. Media type "7" goes straight to history. Otherwise the sender-type
 * string is parsed into date ranges, and the last range decides: history if its end is empty or
 * sorts before today, going if its start sorts before today, and future otherwise. A key found in
 * the fragment's category map is then replaced by that entry's phone value.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.logic.message.DateRange;
import cn.rallatra.mforce.logic.message.DateRangeList;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ItemCategoryResolver implements SectionKeyProvider {
    final SectionedListFragment owner;
    private String today;

    ItemCategoryResolver(SectionedListFragment owner) {
        this.owner = owner;
        this.owner.getHost().getContext();
        // Today is captured once, so an instance keeps the same reference time for its whole life;
        // all the comparisons below use lexicographic string order between this formatted time and
        // the stored times.
        this.today = TimeFormatUtil.formatFullTime(new Date());
    }

    @Override
    public final String getKey(Object item) {
        String category = "itemCategoryGoing";
        ChatMessage message = (ChatMessage) item;
        HashMap<String, ContactInfo2> categoryMap = this.owner.getCategoryMap();
        String mediaType = message.getMediaType();
        String senderType = message.getSenderType();
        if ("7".equals(mediaType)) {
            category = "itemCategoryHistory";
        } else {
            // If parsing gives null, or no ranges, the default going key is kept.
            DateRangeList dateRangeList = DateRangeList.parse(senderType);
            if (dateRangeList != null) {
                List<DateRange> dateRanges = dateRangeList.getAddressDates();
                if (dateRanges != null && !dateRanges.isEmpty()) {
                    int lastIndex = dateRanges.size() - 1;
                    DateRange lastRange = dateRanges.get(lastIndex);
                    String endTime = lastRange.getEndTime();
                    // An end time equal to today compares as 0, so it still counts as current
                    // rather than history.
                    if (!StringUtil.isEmpty(endTime) && this.today.compareTo(endTime) <= 0) {
                        String startTime = lastRange.getStartTime();
                        AppLogger.logInfo("ItemInfoList", "getPY startTime: " + startTime);
                        // A start time equal to today compares as 0, so the item lands in future,
                        // not going.
                        if (this.today.compareTo(startTime) > 0) {
                            category = "itemCategoryGoing";
                        } else {
                            category = "itemCategoryFuture";
                        }
                    } else {
                        category = "itemCategoryHistory";
                    }
                }
            }
        }

        // Categories configured for the widget replace the default key
        if (categoryMap.containsKey(category)) {
            ContactInfo2 categoryInfo = categoryMap.get(category);
            category = categoryInfo.getPhone();
        }

        return category;
    }
}
