/*
 * Card row with the category icon that shows the user name of the contact found under the key
 * "course". It hides its content when no contact is found and shows an empty value when the name
 * is null.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 课程组件
 */
public class CourseCardWidget extends DrawableTextItem {

	@Override
	protected final int getDrawableRes() {
		return R.drawable.ic_card_category;
	}

	@Override
	protected final void deactivate() {
		WidgetEnvironment host = getHost();
		ContactUser contactUser = ContactUtils.findQuestionByKey(host, "course");
		if (contactUser == null) {
			setContentVisibility(View.GONE);
		} else {
			setContentVisibility(View.VISIBLE);
			String text = contactUser.getUserName();
			if (text == null) {
				text = "";
			}
			setLabeledValue(text);
		}
	}
}
