/*
 * Shows the remark stored in the message's extension JSON as the card value, with no icon. An
 * empty extension, or one that BodyMeasure.fromJson turns into null, shows an empty value.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class ContactAdapter extends EditableTextCardWidget {

	@Override
	protected final boolean isIconVisible() {
		return false;
	}
	
	 @Override
    protected final void deactivate() {
        final MqttMessage msgInfo = getHost().getAppInfo();
        final String extensionData = msgInfo.getExtension();
        if (StringUtil.isEmpty(extensionData)) {
        	showValue((String) null, (String) null);
        } else {
            BodyMeasure bm = BodyMeasure.fromJson(extensionData);
            // A null parse result is handled the same way as a missing extension.
            if (bm == null) {
            	showValue((String) null, (String) null);
            } else {
				String title = bm.getRemark();
				showValue(title, (String) null);
            }
        }
    }
}
