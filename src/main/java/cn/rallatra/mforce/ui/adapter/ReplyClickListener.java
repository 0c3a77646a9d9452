/*
 * Click handler that opens a host behavior for the captured item's owner name, passing the item's
 * category under from_userId. The first behavior code is used when the category equals the current
 * user's id and the second otherwise.
 */
package cn.rallatra.mforce.ui.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class ReplyClickListener implements View.OnClickListener {
    final FootItem item;
    final WidgetEnvironment context;

    ReplyClickListener(final FootItem item, WidgetEnvironment context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Bundle data = new Bundle();
        String category = item.getCategory();
        String behavior = StringUtil.equalsNonNull(category, UserInfo.getInstance().getUserId()) ? "7171714"
                : "7171716";
        data.putString("from_userId",category);
        WidgetHelper.openBehavior(context, item.getOwnerName(), null, behavior, data);
    }
}
