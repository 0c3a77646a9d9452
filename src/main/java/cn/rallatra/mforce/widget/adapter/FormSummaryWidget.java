/*
 * Text card showing the user name of the contact that ContactUtils.findByGroup returns for the
 * group String.valueOf(11). Its content is hidden when there is none, and a null name shows as
 * empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class FormSummaryWidget extends TextCard {

	@Override
	protected final void deactivate() {
		WidgetEnvironment appInfo = getHost();
		ContactUser contactUser = ContactUtils.findByGroup(appInfo, String.valueOf(11));
		if (contactUser == null) {
			setContentVisibility(View.GONE);
		} else {
			setContentVisibility(View.VISIBLE);
			String address = contactUser.getUserName();
			if (address == null) {
				address = "";
			}
			setLabeledValue(address);
		}
	}
}
