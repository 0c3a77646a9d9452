/*
 * Adapts FootItem objects to the PickerItemAdapter accessors: each override casts its Object
 * argument to FootItem and returns one field, so any other argument type throws
 * ClassCastException. Reply count and status text go through the overridable getItemLayout and
 * getItemSection, so a subclass can change what those two show.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.adapter.FootItem;

public class ItemDataProvider extends PickerItemAdapter {

    private String sectionName;

    public int getItemLayout(FootItem fi) {
        return fi.getSortOrder();
    }

    public String getItemSection(FootItem fi) {
        return fi.getThumbUrl();
    }

    /**
     * Parses the item's content with findTemplate and yields that contact's name; returns null
     * when StringUtil reports the content empty or no contact is found.
     */
    @Override
    public final String getReplyBy(Object object) {
        FootItem fi = (FootItem) object;
        String json = fi.getContent();
        String replayBy = null;
        if (!StringUtil.isEmpty(json)) {
            ContactInfo2 contact = findTemplate(json);
            if (contact != null) {
                replayBy = contact.getName();
            }
        }
        return replayBy;
    }

    @Override
    public final int getLevel(Object object) {
        return 1;
    }

    @Override
    public int getReplyCount(Object object) {
        return getItemLayout((FootItem) object);
    }

    @Override
    public final String getSubtitle(Object object) {
        return ((FootItem) object).getRemark();
    }

    @Override
    public final String getContent(Object object) {
        return ((FootItem) object).getLocation();
    }

    @Override
    public String getStatusText(Object object) {
        return getItemSection((FootItem) object);
    }

    @Override
    public final String getItemKey(Object object) {
        return ((FootItem) object).getCategory();
    }

    @Override
    public final long getItemId(Object object) {
        return ((FootItem) object).getDateMillis();
    }

    /**
     * getItemState and getItemStatus both report the item's send status.
     */
    @Override
    public final int getItemState(Object object) {
        return ((FootItem) object).getSendStatus();
    }

    @Override
    public final String getServerName() {
        return sectionName;
    }

    @Override
    public final int getItemStatus(Object object) {
        return ((FootItem) object).getSendStatus();
    }
}
