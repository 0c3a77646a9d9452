/*
 * Multi-line text row showing the message extension string as a labelled value. Its content is
 * hidden when the message or text is missing or empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class TextValueItem extends DrawableTextItem {

	@Override
	protected int getDrawableRes() {
		// Zero disables the drawable in DrawableTextItem.
		return 0;
	}

	@Override
	protected boolean isSingleLine() {
		return false;
	}

	@Override
	protected void deactivate() {
		final MqttMessage message = getHost().getAppInfo();
		String text = null;
		if (message != null) {
			text = message.getExtension();
		}

		if(StringUtil.isEmpty(text)){
			setContentVisibility(View.GONE);
		}else{
			setContentVisibility(View.VISIBLE);
			setLabeledValue((text == null) ? "" : text);}
	}

}
