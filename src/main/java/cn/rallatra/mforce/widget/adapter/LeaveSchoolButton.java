/*
 * Reuses the to-school item's argument handling and visibility rules, but a click opens the
 * leave-school confirmation with the value 1 and the stored contact, message and person ids.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.extend.school.ui.ConfirmLeaveSchool;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class LeaveSchoolButton extends ToSchoolConfirmFragment {

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        Intent intent = ConfirmLeaveSchool.createIntent(host.getContext(),
                getContactId(), 1,
                getMsgId(), host.getAppId(), getPersonId());
        WidgetHelper.startIntentFromWidget(host, intent);
    }
}
