/*
 * Button item that starts hidden when bound. On deactivate it becomes visible if the host's app
 * info message exists and its status is not "7", and is hidden otherwise. A click runs the base
 * handling and then isAllowed on the widget node.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class VisibleButtonItem extends BaseButtonItem {

    private Button button;

    @Override
    protected final void onViewBound(View view) {
        button = (Button) view;

        bindButton(button, getProperty());

        button.setOnClickListener(this);
        // Hidden until the message status is known
        button.setVisibility(View.GONE);

    }

    @Override
    protected final void deactivate() {

        // A null message leaves the button hidden.
        MqttMessage msg = getHost().getAppInfo();

        if (msg != null) {
            // Shown for every status except "7"
            String status = msg.getStatus();
            if (!"7".equals(status)) {
                button.setVisibility(View.VISIBLE);
                return;
            }
        }

        button.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final WidgetNode node = getProperty();
        isAllowed(node);
    }
}
