/*
 * Group adapter for the interaction list that, after the base binding, sets each child row's
 * notify text from the shared CategoryHelper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

import java.util.ArrayList;

final class InteractionListAdapter extends ItemGroupAdapter {
    final InteractionListWidget owner;
    private CategoryHelper nameFormatter;

    public InteractionListAdapter(InteractionListWidget widget, Context context, ArrayList groupList, CategoryHelper helper) {
        super(widget, context, groupList, helper);
        this.owner = widget;
        this.nameFormatter = helper;
    }

    @Override
    protected final void bindChildView(View view, MessageHolder holder, Object obj, Object obj2, int i, int j) {
        super.bindChildView(view, holder, obj, obj2, i, j);
        // getNameKey turns the second item argument into the notify text.
        holder.notifyNumber.setNotifyText(nameFormatter.getNameKey(obj2));
    }
}
