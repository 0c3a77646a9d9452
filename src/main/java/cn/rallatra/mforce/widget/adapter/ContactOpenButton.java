/*
 * Opens the behavior configured in the widget property, passing the contact id from the host
 * arguments.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactOpenButton extends BaseFormItem {

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();

        // prepare arguments
        Bundle arguments = host.getArguments();
        // Nothing opens unless a non-empty contact id is present. The new bundle carries only that
        // id.
        String contactId = null;
        if (arguments.containsKey("contact_id")) {
            contactId = arguments.getString("contact_id");
        }
        
        if (!StringUtil.isEmpty(contactId)) {
            Bundle args = new Bundle();
            args.putString("contact_id", contactId);

            WidgetHelper.openBehaviorFromProperty(getProperty(), host, args);
        }
    }
}
