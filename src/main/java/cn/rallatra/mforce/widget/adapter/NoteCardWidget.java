/*
 * Text card showing the extension text of the host's message. The content is hidden when there is
 * no message or the extension is null or empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class NoteCardWidget extends TextCard {

	@Override
	protected final void deactivate() {
		String note = null;
		MqttMessage appInfo = getHost().getAppInfo();
		if (appInfo != null) {
			note = appInfo.getExtension();
		}
		if (StringUtil.isEmpty(note)) {
			setContentVisibility(View.GONE);
		} else {
			setContentVisibility(View.VISIBLE);
			setLabeledValue(note);
		}
	}
}
