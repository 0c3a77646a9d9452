/*
 * On click, opens the behavior configured in this widget's property, passing the current user's id
 * under "contact_id" in the arguments bundle.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

/**
 * 打开联系人详情
 */
public class ContactDetailOpener extends ButtonWidget {

	@Override
	public void onClick(View view) {
		WidgetEnvironment environment = this.getHost();
		UserInfo userInfo = UserInfo.getInstance();
		String userId = userInfo.getUserId();
		
		final Bundle bundle = new Bundle();
		bundle.putString("contact_id", userId);
		
		WidgetNode action = this.getProperty();
		WidgetHelper.openBehaviorFromProperty(action, getHost(), bundle);
	}
}
