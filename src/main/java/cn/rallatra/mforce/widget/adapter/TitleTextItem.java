package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Title row of an event card ("eventCardTitleShow"): EventContentItem showing the message title
 * instead of its content. A read-only card with no title hides itself.
 */
public class TitleTextItem extends EventContentItem {

	@Override
	protected void deactivate() {
		MqttMessage appInfo = getHost().getAppInfo();
		// A missing message gives a null title, which goes to showValue in both arguments.
		String title = appInfo != null ? appInfo.getTitle() : null;
		showValue(title, title);
	}
}
