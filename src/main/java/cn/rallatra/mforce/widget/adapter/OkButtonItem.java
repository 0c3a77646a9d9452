/*
 * Confirm button. When clicked and isAllowed returns false for its node, it asks the host to enter
 * loading state. If that succeeds, it finishes the host with the current message, serialized to
 * JSON under widget_passback_button_output.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class OkButtonItem extends BaseButtonItem {

	@Override
	protected final void onViewBound(View v) {
		// Registers this item as the click listener so that onClick below runs.
		inflateItem(v, getProperty(), R.drawable.ic_ok);
		v.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		WidgetNode node = getProperty();
		if (!isAllowed(node)) {
			WidgetEnvironment host = getHost();
			if (host.setLoading(true)) {
				MqttMessage message = host.getMenuHelper().getMessageContent();
				Intent data = new Intent();
				data.putExtra("widget_passback_button_output", message.toJson());
				WidgetHelper.finishWithResult(host, data);
			}
		}
	}

}
