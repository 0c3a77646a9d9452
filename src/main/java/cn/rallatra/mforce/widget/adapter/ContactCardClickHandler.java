/*
 * On click, looks up the account of the current user and, when one is found, opens the behavior
 * configured in the widget's properties, passing that account as contact_id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactCardClickHandler extends ButtonWidget
{

    @Override
    public void onClick(View v)
    {
        WidgetEnvironment host = getHost();
        String ownerId = UserInfo.getInstance().getUserId();
        String contact = UserManager.getUserAccount(host.getContext(), ownerId);
        if (!StringUtil.isEmpty(contact))
        {

            Bundle data = new Bundle();
            data.putString("contact_id", contact);
            WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), data);
        }
    }
}
