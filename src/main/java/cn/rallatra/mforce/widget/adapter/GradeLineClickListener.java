/*
 * On click, puts the item's contact id and name into a Bundle under contact_id and contact_name,
 * then opens the behavior whose id WidgetHelper derives from the item's property, doing nothing
 * when that id is empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class GradeLineClickListener extends ContactButtonItem {

	public GradeLineClickListener() {
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("contact_id", getContactId());
		bundle.putString("contact_name", getContactName());
		WidgetEnvironment environment = getHost();
		String behaviorId = WidgetHelper.getBehaviorId(getProperty());
		if (!StringUtil.isEmpty(behaviorId)) {
			WidgetHelper.openBehavior(environment, environment.getAppId(),
					environment.getMsgId(), behaviorId, bundle);
		}
	}
}
