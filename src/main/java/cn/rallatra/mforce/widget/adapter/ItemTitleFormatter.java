/*
 * Builds and caches a display title for each chat message from the last address-and-time entry
 * parsed out of its sender-type string. Titles are cached by contact id in a lazily created map.
 * refreshData and onDataChanged both clear that map, so a reloaded list recomputes its titles. The
 * constructor flag chooses a title that includes the address or one with only the time span.
 * Content text is this title, paging is off, and both the category name and the status text return
 * the avatar field.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.message.AddressDate;
import cn.rallatra.mforce.logic.message.AddressDateList;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ItemTitleFormatter extends ItemDataAdapter {
    private Context context;
    /**
     * Keyed by contact id and created on the first getSummary call, so it can still be null when
     * the clear methods run; hence their null checks.
     */
    private HashMap<String, String> titleCache;
    private boolean showFullTitle;

    public ItemTitleFormatter(Context context, boolean showFullTitle) {
        this.context = context;
        this.showFullTitle = showFullTitle;
    }

    @Override
    public final boolean isPagingEnabled() {
        return false;
    }

    @Override
    public final String getContent(Object item) {
        return this.getSummary((ChatMessage) item);
    }

    @Override
    public final void refreshData() {
        super.refreshData();
        if (this.titleCache != null) {
            this.titleCache.clear();
        }
    }

    @Override
    public final String getCategoryName(ChatMessage message) {
        return message.getAvatar();
    }

    @Override
    public final String getStatusText(Object item) {
        ChatMessage message = (ChatMessage) item;
        return message.getAvatar();
    }

    @Override
    public final void onDataChanged() {
        super.onDataChanged();
        if (this.titleCache != null) {
            this.titleCache.clear();
        }
    }

    @Override
    public final String getSummary(ChatMessage message) {
        if (this.titleCache == null) {
            this.titleCache = new HashMap<>();
        }

        String contactId = message.getContactId();
        String title;
        // A cached title is returned without reparsing, and a null contact id is a valid HashMap
        // key. Empty results are never stored, so messages without usable dates are parsed again
        // on every call.
        if (this.titleCache.containsKey(contactId)) {
            title = this.titleCache.get(contactId);
            return title;
        } else {
            String senderType = message.getSenderType();
            AddressDateList addressDateList = AddressDateList.parse(senderType);
            if (addressDateList == null) {
                title = "";
                return title;
            } else {
                List<AddressDate> addressDates = addressDateList.getAddressDates();
                if (addressDates != null && !addressDates.isEmpty()) {
                    int lastIndex = addressDates.size() - 1;
                    // Only the last entry of the list is used for the title.
                    AddressDate addressDate = addressDates.get(lastIndex);
                    if (addressDate == null) {
                        title = "";
                        return title;
                    } else {
                        String address = addressDate.getAddress();
                        String startTime = addressDate.getStartTime();
                        String endTime = addressDate.getEndTime();
                        Context startContext = this.context;
                        Date startDate = TimeFormatUtil.parseGmtTime(startTime);
                        Context endContext = this.context;
                        Date endDate = TimeFormatUtil.parseGmtTime(endTime);
                        String startText = "";
                        String endText = "";
                        // If either time fails to parse, both texts stay empty, and the title is
                        // still formatted and cached with blanks.
                        if (startDate != null && endDate != null) {
                            Context startFormatContext = this.context;
                            startText = TimeFormatUtil.formatMonthDayTime(startDate);
                            Context endFormatContext;
                            // Same local calendar day means the end shows only hour and minute.
                            // For example, a span within one afternoon gives a full start plus a
                            // short end, while a span across midnight shows the full
                            // month-day-time for both.
                            if (startDate.getYear() == endDate.getYear()
                                    && startDate.getMonth() == endDate.getMonth()
                                    && startDate.getDate() == endDate.getDate()) {
                                endFormatContext = this.context;
                                endText = TimeFormatUtil.formatHourMinute(endDate);
                            } else {
                                endFormatContext = this.context;
                                endText = TimeFormatUtil.formatMonthDayTime(endDate);
                            }
                        }

                        // With the flag set, the address is the first format argument; otherwise
                        // only the start and end texts are passed.
                        if (this.showFullTitle) {
                            title = this.context.getString(R.string.item_info_title, address, startText, endText);
                        } else {
                            title = this.context.getString(R.string.meeting_item_info_title, startText, endText);
                        }

                        this.titleCache.put(contactId, title);
                        return title;
                    }
                } else {
                    title = "";
                    return title;
                }
            }
        }
    }
}
