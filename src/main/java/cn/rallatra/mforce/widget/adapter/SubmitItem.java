/*
 * Submit button widget that sends a copy of the current message content. The copy is stamped with
 * the host's message and app ids, type "3002" and status "7", then handed to loadData. onResult
 * shows a success toast and asks the host to refresh.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class SubmitItem extends BaseButtonItem {
	@Override
	protected final void onViewBound(View view) {
		inflateItem(view, getProperty(), R.drawable.ic_ok);
		view.setOnClickListener(this);
	}

	@Override
	public final void onResult(MessageSender messageSender, String refId, String data) {
		WidgetEnvironment widgetEnvironment = getHost();
		WidgetHelper.showMessageRes(widgetEnvironment, R.string.action_successful);
		WidgetHelper.notifyRefresh(widgetEnvironment);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Sending proceeds only when isAllowed returns false and the host accepts
		// setLoading(true).
		if (!(isAllowed(getProperty()))) {
			WidgetEnvironment widgetEnvironment = getHost();
			if (widgetEnvironment.setLoading(true)) {
				MqttMessage mqttMessage = widgetEnvironment.getMenuHelper().copyMessageContent();
				mqttMessage.setId(widgetEnvironment.getMsgId());
				mqttMessage.setAppId(widgetEnvironment.getAppId());
				mqttMessage.setType("3002");
				NetworkUtils2.prepareMessage(mqttMessage);
				// The status is assigned after prepareMessage, so "7" is the value the message
				// carries into loadData.
				mqttMessage.setStatus("7");
				loadData(mqttMessage);
			}
		}
	}
}
