/*
 * Listens to a MessageSender for a ListWidgetBase and turns send status and results into footer
 * and refresh state. Every callback first checks that the owner's host is still active. When a
 * successful status carries child messages, a delayed reset is queued through refreshHandler.
 * Otherwise the list stops refreshing, is marked as having no more data and shows the no-more
 * footer. A result with no children shows the no-more state directly.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import java.util.List;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.StatusListener;
import cn.soldalix.mforce.R;

final class ListCallbackHandler implements SendCallback, ResultListener2,
		StatusListener {
	final ListWidgetBase owner;

	ListCallbackHandler(
			ListWidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final void onRefReceived(MessageSender sender, String content) {
	}

	@Override
	public final void showLoading(boolean delayed) {
		// Loading starts the owner's refresh only when refresh is supported; hideLoading does
		// nothing, and finishing happens in onStatus instead.
		if (!WidgetHelper.isContainerInactive(owner.getHost())
				&& this.owner.supportsRefresh()) {
			this.owner.startRefreshing();
		}
	}

	@Override
	public final void hideLoading() {
	}

	@Override
	public final void onStatus(MessageSender sender, int status,
			String content, Intent intent) {
		if (!WidgetHelper.isContainerInactive(owner.getHost())) {
			if (owner.hasFooter()
					&& !owner.needRefresh) {
				if (status == 0) {
					String msg = intent.getStringExtra("msg_data");

					if ((msg != null) && (msg.length() > 0)) {
						MqttMessage mqttMsg = MqttMessage
								.parse(msg);
						if (mqttMsg != null) {
							List<MqttMessage> children = mqttMsg
									.getMfAndroidContentMessageList();
							// more pages arrived: reset the list after a short delay
							if ((children != null) && (!children.isEmpty())) {
								// refreshQueued stays true until DelayedResetHandler clears it. If
								// no handler exists yet, the flag is set but nothing is scheduled
								// for two seconds later.
								owner.refreshQueued = true;
								if (owner.refreshHandler != null) {
									owner.refreshHandler.sendEmptyMessageDelayed(
											0, 2000L);
								}
								return;
							}
						}
					}

					ListWidgetBase.finishRefresh(owner);
					ListWidgetBase.clearHasMoreData(owner);
					owner.updatePullMode();
					if (owner.footerText != null) {
						this.owner.footerText
								.setText(R.string.widget_pull_list_no_more);
						this.owner.footerText.setClickable(false);
					}
				} else {
					ListWidgetBase.finishRefresh(owner);
				}
			} else {
				// Without a footer, or while needRefresh is set, only a list with header pull
				// stops refreshing.
				if (owner.hasHeaderPull()) {
					ListWidgetBase.finishRefresh(owner);
				}
			}
		}
	}

	@Override
	public final void onResult(MessageSender sender, String ref, String result) {
		if (!WidgetHelper.isContainerInactive(owner.getHost())
				&& owner.hasFooter()
				&& !owner.needRefresh) {
			if (!StringUtil.isEmpty(result)) {
				MqttMessage mqttMsg = MqttMessage.parse(result);
				if (mqttMsg != null) {
					List<MqttMessage> children = mqttMsg
							.getMfAndroidContentMessageList();
					if ((children == null) || (children.isEmpty()))
						owner.showNoMore();
				}
			}
		}
	}
}
