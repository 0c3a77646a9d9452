/*
 * Section adapter over schedule items. It writes each item's title into the row's primary text,
 * using an empty string when the title is null.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;

import cn.rallatra.mforce.logic.transport.data.ScheduleItem;

public final class LabelGroupAdapter extends ObjectGroupAdapter<ScheduleItem> {

    public LabelGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindView(int position, ItemViewHolder holder) {
        ScheduleItem item = getItem(position);
        final String text1 = item.getTitle();
        holder.primaryText.setText(text1 != null ? text1 : "");

    }
}
