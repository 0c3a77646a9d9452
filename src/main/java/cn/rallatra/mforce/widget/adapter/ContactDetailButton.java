/*
 * Shows an add button only to users that RoleHelper.canManage allows; for anyone else, onViewBound
 * returns before inflating the item or registering the click listener. A click opens the
 * property's configured behavior, passing the "contact_id" that was read from the host arguments
 * at bind time.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.RoleHelper;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 有权限时显示的添加按钮, 点击后带上联系人打开配置的页面 <br />
 *
 */
public class ContactDetailButton extends BaseButtonItem {

    private String mContactId;

    @Override
    protected final void onViewBound(final View view) {
        final WidgetEnvironment host = getHost();
        final String userId = UserInfo.getInstance().getUserId();
        if (!RoleHelper.canManage(host.getContext(), userId)) {
            return;
        }
        mContactId = host.getArguments().getString("contact_id");
        inflateItem(view, getProperty(), R.drawable.ic_add);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final Bundle extra = new Bundle();
        extra.putString("contact_id", mContactId);
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), extra);
    }
}
