/*
 * An expandable adapter for the sales summary list whose child rows use one item layout with a
 * single title view. bindChildHolder finds that view and stores the holder as the row's tag.
 * bindChildView writes the item's nickname there, which onStatus filled from each report entry's
 * title. Items that are not ChatMessage instances, and null nicknames, show an empty title.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionedExpandableAdapter;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class ReportGroupAdapter extends SectionedExpandableAdapter
{
    final SalesSummaryListFragment summaryContext;

    public ReportGroupAdapter(SalesSummaryListFragment listWidget, Context context,
            ArrayList<ChatGroup> items)
    {
        super(context, items);
        summaryContext = listWidget;
    }

    @Override
    protected final void bindChildHolder(View container, MessageHolder holder)
    {
        holder.title = (TextView)container.findViewById(R.id.title);
        // The base adapter reads the holder back from the tag of a recycled row.
        container.setTag(holder);
    }

    @Override
    protected final void bindChildView(View container, MessageHolder holder, Object group, Object item,
            int groupIndex, int childIndex)
    {
        String title = "";
        if (item instanceof ChatMessage)
        {
            title = ((ChatMessage)item).getNickname();
        }
        holder.title.setText(title == null ? "" : title);
    }

    @Override
    protected final int getChildLayoutId()
    {
        return R.layout.app_msg_class_contes_history_list_item_starred;
    }
}
