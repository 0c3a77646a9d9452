package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class SubmitItem extends BaseButtonItem {
	@Override
	protected final void onViewBound(View paramView) {
		// The whole item view is clickable and routes taps to onClick here.
		inflateItem(paramView, getProperty(), R.drawable.ic_ok);
		paramView.setOnClickListener(this);
	}

	@Override
	public final void onResult(MessageSender paramMessageSender, String paramString1, String paramString2) {
		WidgetEnvironment localWidgetEnvironment = getHost();
		WidgetHelper.showMessageRes(localWidgetEnvironment, R.string.action_successful);
		WidgetHelper.notifyRefresh(localWidgetEnvironment);
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		// Sending goes ahead only when isAllowed returns false.
		if (!(isAllowed(getProperty()))) {
			WidgetEnvironment localWidgetEnvironment = getHost();
			// If setLoading(true) returns false, nothing is sent.
			if (localWidgetEnvironment.setLoading(true)) {
				MqttMessage localMqttMessage = localWidgetEnvironment.getMenuHelper().copyMessageContent();
				localMqttMessage.setId(localWidgetEnvironment.getMsgId());
				localMqttMessage.setAppId(localWidgetEnvironment.getAppId());
				localMqttMessage.setType("3002");
				NetworkUtils2.prepareMessage(localMqttMessage);
				// The status is set after prepareMessage, so "7" is what the message carries into
				// loadData.
				localMqttMessage.setStatus("7");
				loadData(localMqttMessage);
			}
		}
	}
}
