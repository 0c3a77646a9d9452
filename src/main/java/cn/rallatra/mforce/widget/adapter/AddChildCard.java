/*
 * Form row with an add-child button. It shows its child only when the host's app info exists and
 * its status differs from "7", and a click opens the row's configured behavior with the host's
 * message id as the parent.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class AddChildCard extends SingleLineFormItem implements View.OnClickListener {

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_add_child_btn;
    }

    @Override
    protected final void deactivate() {
        MqttMessage msg = getHost().getAppInfo();
        if (msg != null && !"7".equals(msg.getStatus())) {
            setChildVisibility(View.VISIBLE);
        } else {
            setChildVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        String behaviorId = WidgetHelper.getBehaviorId(getProperty());
        // Without a behavior id in the property the click does nothing. The app id comes from the
        // host, and the third argument is passed as null.
        if (!StringUtil.isEmpty(behaviorId)) {
            WidgetEnvironment host = getHost();
            String msgId = host.getMsgId();
            String appId = host.getAppId();
            Bundle args = new Bundle();
            args.putString("parent_msg_id", msgId);
            WidgetHelper.openBehavior(host, appId, null, behaviorId, args);
        }
    }
}
