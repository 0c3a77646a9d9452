package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class FillReasonButtonItem extends BaseButtonItem {

    private Button button;

    @Override
    protected final void onViewBound(View layoutView) {
        this.button = (Button) layoutView;
        bindButton(button, getProperty());
        button.setOnClickListener(this);
    }

    /**
     * Depends on the host's app-info status: "8" (closing asked) shows the button disabled, "7"
     * (closed) hides it, and anything else, including no app info, shows it enabled.
     */
    @Override
    protected final void deactivate() {
        String action = null;
        MqttMessage appInfo = getHost().getAppInfo();
        if (appInfo != null) {
            action = appInfo.getStatus();
        }
        if ("8".equals(action)) {
            button.setEnabled(false);
            button.setVisibility(View.VISIBLE);
        } else {
            if ("7".equals(action)) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
            button.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final WidgetNode node = getProperty();

        // Status check
        final boolean isAllowed = isAllowed(node);

        // Only when the property check fails and the status is neither "8" nor "7" is a record
        // with refType "8" created and passed to the reason screen, which sends it with the reason.
        if (!isAllowed) {
            WidgetEnvironment host = getHost();
            // 状态
            MqttMessage appInfo = host.getAppInfo();
            if (appInfo != null) {
                String action = appInfo.getStatus();
                if (!"8".equals(action) && !"7".equals(action)) {
                    String title = WidgetHelper.getTitle(node);
                    Intent intent = FillReason.createIntent(host.getContext(), WidgetHelper.createMessage(host, "8")
                            .toJson(), title);
                    WidgetHelper.startIntentFromWidget(host, intent);
                }
            }
        }
    }
}
