/*
 * Click handler for a card's member strip: it builds the member screen intent with
 * MsgMember.createIntent from the item's owner name and group key and starts it through the widget
 * host. Nothing happens when either value is empty, and since the item is captured at construction
 * each bound row needs its own instance.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class MemberClickListener implements View.OnClickListener {
    final FootItem item;
    final WidgetEnvironment context;
    MemberClickListener(final FootItem item, WidgetEnvironment context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (!StringUtil.isEmpty(item.getOwnerName())
                && !StringUtil.isEmpty(item.getGroupKey())) {
            Intent intent = MsgMember.createIntent(context.getContext(), item.getOwnerName(),
                    item.getGroupKey());
            WidgetHelper.startIntentFromWidget(context, intent);
        }
    }
}
