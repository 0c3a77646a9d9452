/*
 * Expandable sectioned adapter for groups of chat messages, adding a shrink icon to section
 * headers and a star icon to message rows. Holder creation and binding are split: create*Holder
 * makes the custom holder, bind*Holder looks up the extra view once, and bind*View sets its state
 * on every bind. Row text comes from ListWidgetBase and ItemViewBinder via the ReplyItemAdapter
 * callback, which is also told before each data change.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionHolder;
import cn.rallatra.mforce.ui.adapter.SectionedExpandableAdapter;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ItemGroupAdapter extends SectionedExpandableAdapter {
    private Context context;
    /**
     * Not final: release() sets it to null, and later binds and change notices then get null.
     */
    private ReplyItemAdapter callback;
    final ItemCategoryListFragment owner;

    public ItemGroupAdapter(ItemCategoryListFragment owner, Context context, ArrayList items, ReplyItemAdapter callback) {
        super(context, items);
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    protected final ReplyItemAdapter getCallback() {
        return callback;
    }

    /**
     * Called by the owner when its list is torn down: the rows are dropped and the item adapter is
     * let go, so a late bind draws nothing from it.
     */
    public void release() {
        clearItems();
        callback = null;
    }

    @Override
    protected SectionHolder createGroupHolder() {
        // Group holders must be ShrinkHolder, since bindGroupHolder and bindGroupView cast to it.
        return new ShrinkHolder(ItemGroupAdapter.this);
    }

    @Override
    protected MessageHolder createChildHolder() {
        // Child holders must be StarredHolder, since bindChildHolder and bindChildView cast to it.
        return new StarredHolder(ItemGroupAdapter.this);
    }

    @Override
    protected void bindGroupHolder(View view, SectionHolder holder) {
        // The base class fills its own views first; the icon is looked up once per row view and
        // kept in the holder.
        super.bindGroupHolder(view, holder);
        ((ShrinkHolder) holder).shrinkIcon = (ImageView) view.findViewById(R.id.widget_shrink);
    }

    @Override
    protected void bindChildHolder(View view, MessageHolder holder) {
        super.bindChildHolder(view, holder);
        ((StarredHolder) holder).starredIcon = (ImageView) view.findViewById(R.id.starred);
    }

    @Override
    protected void bindChildView(View view, MessageHolder holder, Object groupInfo,
                      Object item, int groupPosition, int childPosition) {
        super.bindChildView(view, holder, groupInfo, item, groupPosition, childPosition);

        ChatMessage message = (ChatMessage) item;
        // Both binders read the row data through callback.
        ListWidgetBase.bindItemView(context, holder, callback, message);
        ItemViewBinder.bind(context, holder, callback, message);

        final StarredHolder h = (StarredHolder) holder;
        // The null check covers layouts without a starred view.
        if (h.starredIcon != null) {
            // Value "1" in the sender-avatar field marks a starred row, the same test
            // CategoryKeyResolver2 uses for importantItemCategory.
            if ("1".equals(message.getSenderAvatar())) {
                h.starredIcon.setImageResource(R.drawable.ic_starred_on);
                h.starredIcon.setVisibility(View.VISIBLE);
            } else {
                // Clearing and hiding the icon matters because holders are reused: a recycled row
                // would otherwise keep an earlier message's star.
                h.starredIcon.setImageDrawable(null);
                h.starredIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindGroupView(SectionHolder holder, Object groupInfo, boolean expanded, int groupPosition, View view) {
        super.bindGroupView(holder, groupInfo, expanded, groupPosition, view);

        // Only ChatSectionInfo groups update the icon; other group objects keep whatever the
        // reused holder last showed.
        if (groupInfo instanceof ChatSectionInfo) {
            ChatSectionInfo group = (ChatSectionInfo) groupInfo;
            ShrinkHolder h = (ShrinkHolder) holder;
            // Disabled sections hide the icon. Enabled ones show shrink_icon when expanded and
            // un_shrink_icon when collapsed.
            if (group.isEnabled()) {
                if (expanded) {
                    h.shrinkIcon.setBackgroundResource(R.drawable.shrink_icon);
                } else {
                    h.shrinkIcon.setBackgroundResource(R.drawable.un_shrink_icon);
                }
                h.shrinkIcon.setVisibility(View.VISIBLE);
            } else {
                h.shrinkIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getChildBackgroundRes(int groupPosition, int childPosition, boolean isLastChild) {
        ChatSectionInfo group = (ChatSectionInfo) getGroup(groupPosition);
        ChatMessage message = (ChatMessage) getChild(groupPosition, childPosition);
        // Rows the owner counts as history get the completed-divider background, with the divider
        // drawn only on the last child.
        if (owner.isHistoryGroup(group, message)) {
            return isLastChild ? R.drawable.bg_list_item_completed_divider : R.drawable.bg_list_item_completed_divider_none;
        } else {
            return super.getChildBackgroundRes(groupPosition, childPosition, isLastChild);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Lets an ItemDataAdapter callback update before the base adapter notifies the list. Other
        // callback types, and null, are skipped.
        if (callback instanceof ItemDataAdapter) {
            ((ItemDataAdapter) callback).onDataChanged();
        }
        super.notifyDataSetChanged();
    }

    public void onRefresh() {
    }
}
