/*
 * On click, forwards the host's "contact_id" argument to the behavior configured in this widget's
 * property.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class ContactIdAction extends ButtonWidget {
	
	@Override
    public void onClick(View v) {
    	WidgetNode property = getProperty();
		WidgetEnvironment environment = getHost();
		
		Bundle arg = environment.getArguments();
		String contactId = "";
		if (arg != null) {
			if (arg.containsKey("contact_id")) {
				contactId = arg.getString("contact_id");
			}
		}
		
		// contactId stays "" when the arguments or the key are missing, and an empty id makes the
		// click do nothing instead of opening the behavior.
		if(!StringUtil.isEmpty(contactId)){
			Bundle args = new Bundle();
			args.putString("contact_id", contactId);
			
			WidgetHelper.openBehaviorFromProperty(property, environment, args);
		}
	}
    
}
