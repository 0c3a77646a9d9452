/*
 * Handles taps on a ContactSelectorWidget's contact grid. Action 0 opens the contact picker for a
 * result, and action 2 opens the tapped contact's details. Both read the owner's host, and the
 * picker also reads the owner's includeSelf flag. The picker's result comes back to the owner
 * under request code 3000.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactGridListener implements MemberGridListener {

    /**
     * Widget whose host supplies the context for both actions, and whose includeSelf flag shapes
     * the picker's filter.
     */
    final ContactSelectorWidget owner;

    public ContactGridListener(ContactSelectorWidget owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMemberClick(MemberGridView grid, int action, View cell, Object data) {
        boolean handled = false;
        switch (action) {
            case 0: {
                WidgetEnvironment host = owner.getHost();
                Context context = host.getContext();
                // Hides the soft keyboard and clears focus from the cell before the picker opens.
                UiUtil.hideSoftInput(context, cell.getWindowToken());
                WidgetHelper.clearCurrentFocus(cell);

                String[] filterIds = null;
                // Unless the widget includes the user, the current user's id is passed as a filter
                // so they are left out of the picker. Null means no filter.
                if (!owner.includeSelf) {
                    filterIds = new String[] {UserInfo.getInstance().getUserId()};
                }

                Intent intent = SelectContactList.buildServerFilterIntent(context, filterIds,
                    AppConfig.edition != Versions.SCHOOL);

                boolean started = WidgetHelper.startIntentForResult(host, intent, 3000);
                handled = started;
                break;
            }
            case 2: {
                WidgetEnvironment host = owner.getHost();
                // For this action the data is expected to be a Contact, and the cast fails on
                // anything else.
                Contact contact = (Contact) data;
                Intent intent = ContactInfo.createIntentWithAvatar(host.getContext(),
                        contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(),
                        true);
                boolean started = WidgetHelper.startIntentFromWidget(host, intent);
                handled = started;
                break;
            }
        }

        return handled;
    }
}
