package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.view.ActivityViewHolder;
import cn.soldalix.mforce.R;

/**
 * Flat list of the plan widget's rows. Each row is filled from its ChatMessage through the field
 * provider, and its icon follows the plan type as PlanListWidget.getIconResId picks it.
 */
final class AppMsgListAdapter2 extends ListBaseAdapter<ChatMessage, AppMsgListAdapter2.RowHolder> {

    final PlanListWidget owner;

    private final AppMsgFieldProvider provider;

    AppMsgListAdapter2(PlanListWidget owner, Context context, AppMsgFieldProvider provider) {
        super(context);
        this.owner = owner;
        this.provider = provider;
    }

    @Override
    public final RowHolder newHolder() {
        return new RowHolder();
    }

    @Override
    public final View createView(RowHolder holder, ViewGroup viewGroup, int position) {
        View view = getInflater().inflate(R.layout.app_msg_list_item_normal, viewGroup, false);
        // Finds the row's child views once per created view; bindView relies on them being in the
        // holder.
        ActivityViewHolder.bindActivityViews(view, holder);
        return view;
    }

    @Override
    public final void bindView(RowHolder holder, ChatMessage item, int position) {
        Context context = getContext();
        // The generic item fields are bound first, then the list widget's own fields.
        ItemViewBinder.bind(context, holder, provider, item);
        ListWidgetBase.bindItemView(context, holder, provider, item);
        // Rows whose layout has no icon view keep no icon. The icon is set after both binders, so
        // it replaces any icon they set.
        if (holder.icon != null) {
            holder.icon.setImageResource(PlanListWidget.getIconResId(item.getMediaType(),
                    item.getAttachment(), item.getExtra()));
        }
    }

    static final class RowHolder extends ActivityViewHolder implements ViewHolder {
    }
}
