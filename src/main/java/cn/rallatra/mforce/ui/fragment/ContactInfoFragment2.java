/*
 * Shows a contact's detail page on top of BasePersonInfoFragment and adds a chat shortcut to it.
 * addContactProps fills in phone, mobile, Vpm, email, remark and custom rows from the contact and
 * its queried properties. addExtraProps adds a chat button with view id -11, and onClick opens
 * Chat for result code 4001 when it is tapped. When Chat returns OK, onActivityResult opens Chat
 * again for the "contact_id" it returns. Other view ids and request codes go to the base class.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class ContactInfoFragment2 extends BasePersonInfoFragment {

    /**
     * Builds the fragment with the base class's standard argument bundle, so every value here is
     * read back by the base class and not by this subclass.
     */
    public static ContactInfoFragment2 newInstance(int mode, String filterIds,
            String parentId, String contactId, boolean viewOnly) {
        
        final ContactInfoFragment2 fragment = new ContactInfoFragment2();
        
        setFragmentArguments(fragment, mode, filterIds, parentId,
                contactId, viewOnly);
        
        return fragment;
    }
    
    @Override
    protected void addExtraProps(LayoutInflater inflater) {
        // The chat button is added only when a contact is loaded, because onClick's -11 branch
        // reads the contact's id.
        Contact contact = getContact();
        if (contact != null) {
            // The -11 id given here is the one onClick matches to start a chat.
            addChatButton(inflater, getActivity(), -11);
        }
    }
    
    @Override
    protected void addContactProps(LayoutInflater inflater, Contact contact,
            String contactId) {

        // Queried once and shared by every add call below, so each section picks its own rows from
        // the same list.
        final ArrayList<ContactProperty> properties = queryProps(contactId);

        // 联系电话
        String key = getString(R.string.service_contact_info_phone);
        // The contact's own phone field comes first, then any extra phone properties under the
        // same label.
        addPhoneRow(inflater, contact, key);
        addPhoneProps(inflater, properties, key);
        
        addMobileProps(inflater, properties);
        addVpmProps(inflater, properties);
        
        // 电子信箱
        PickerBridge pickerBridge = AppConfig.pickerBridge;
        key = getString(R.string.service_contact_info_email);
        addEmailRow(inflater, contact, key);
        addEmailProps(inflater, properties, key);

        // 备注
        addRemarkProps(inflater, properties);
        
        // 自定义
        addMultiValueProps(inflater, "o_custom", null,
                R.layout.pref_item_multi_lines, -13, properties);
        
        // Runs after every section has consumed the list. queryProps may return null, so the check
        // avoids a crash.
        if (properties != null) {
            properties.clear();
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the 4001 handling and go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4001: {
                // The id comes from the Intent that Chat returns, not from this fragment's
                // contact.
                final String contactId = data.getStringExtra("contact_id");
                startActivity(Chat.createIntent(getActivity(), contactId));
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 聊天
            case -11: {
                // Started for a result with code 4001, so onActivityResult can react when Chat
                // returns OK.
                startActivityForResult(Chat.createIntent(
                        getActivity(), contact.getContactId()), 4001);
                break;
            }
            
            case -12: {
                // The contact id is passed under "widget_person_selector" in the widget's argument
                // bundle.
                Bundle args = new Bundle();
                args.putString("widget_person_selector", contact.getContactId());
                startActivity(WidgetActivity.createIntent(getActivity(),
                        "575757", null,
                        "5757572", args));
                break;
            }

            default: {
                super.onClick(v);
                break;
            }
        }
    }
}
