/*
 * Lets the user pick a contact from the inherited contact list and passes the choice on. A tap
 * sends the contact's id and name as extras to the behavior set on this widget's property, started
 * for a result. A successful result from that screen closes this page through WidgetHelper.goBack.
 * Filtering is offered only to company users.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;

public class ContactSelectWidget extends ContactListLoaderPage {

    /**
     * Request code that ties the result of the behavior opened in onItemClick back to
     * onActivityResult.
     */
    private static final int REQUEST_CODE_APPROVER_MODE = 3046;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_APPROVER_MODE:
                // Only a successful result closes this page; a cancelled one leaves it open.
                if (resultCode == Activity.RESULT_OK) {
                    WidgetHelper.goBack(getHost());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected final boolean isFilterEnabled() {
        return UserManager.isCompanyUser(getHost().getContext(), UserInfo.getInstance().getUserId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int numHeaders = ((ListView) parent).getHeaderViewsCount();
            // Header rows take the first positions of a ListView, so with two headers positions 0
            // and 1 are ignored and position 2 is the first contact.
            if (position - numHeaders < 0) {
                return;
            }
        }

        Contact contact = (Contact) parent.getItemAtPosition(position);
        if (contact != null) {
            Bundle extras = new Bundle();
            extras.putString("contact_id", contact.getContactId());
            extras.putString("contact_name", contact.getName());
            WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), extras, REQUEST_CODE_APPROVER_MODE);
        }
    }
}
