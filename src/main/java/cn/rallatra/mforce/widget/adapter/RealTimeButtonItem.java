/*
 * A button shown for company users, or when ContactRelation.hasRelation reports a relation for the
 * current user id; otherwise it is hidden. A click opens the property's behavior, passing the
 * app-info sender's user id in a bundle under the "real_time_data_key" / "real_time_data_value"
 * pair.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class RealTimeButtonItem extends BaseButtonItem {
    private Button button;

    @Override
    protected final void onViewBound(View layoutView) {
        this.button = (Button) layoutView;
        bindButton(button, getProperty());
        button.setOnClickListener(this);

        Context context = getHost().getContext();
        String curUserId = UserInfo.getInstance().getUserId();
        // 判断为公司用户，则显示实时路线按钮
        boolean isCompanyUser = UserManager.isCompanyUser(context, curUserId);

        if (isCompanyUser) {
            button.setVisibility(View.VISIBLE);
        } else {
            boolean hasRelation = ContactRelation.hasRelation(context, curUserId, UserInfo.getInstance().getUserId());
            if (hasRelation) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        WidgetEnvironment host = getHost();
        MqttMessage appInfo = host.getAppInfo();
        // Without app info there is no sender user id to pass, so the click does nothing beyond
        // the base handling.
        if (appInfo != null) {
            String userId = appInfo.getFromUserId();
            Bundle bundle = new Bundle();
            // The key entry names the field ("userId"), and the value entry carries the id itself.
            bundle.putString("real_time_data_key", "userId");
            bundle.putString("real_time_data_value", userId);
            WidgetHelper.openBehavior(host, host.getAppId(), null, WidgetHelper.getBehaviorId(getProperty()), bundle);
        }
    }
}
