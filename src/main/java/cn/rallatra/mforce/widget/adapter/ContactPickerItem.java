/*
 * Lets the user pick one contact for a message. A click starts the contact selection screen with
 * request code 3004, and a successful result stores the chosen Contact and shows its name.
 * onPrepare restores an earlier choice from the first "client" user in the message's supplement
 * list. submitData replaces every "client" entry in that list with one built from the chosen
 * contact, or rejects an empty choice when the field is required and an update is requested.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表中的联系人选择部件. <br />
 * 点击这个部件之后, 会启动联系人选择的页面, 由用户选择一个联系人
 */
public class ContactPickerItem extends InputHintWidget {

    /**
     * Set as soon as any selection screen returns RESULT_OK, whatever the request code or extras;
     * handleBack returns this value.
     */
    private boolean mHasSelection;
    /**
     * Filled by onPrepare from the message, or by onActivityResult from the chosen id, and read by
     * submitData.
     */
    private Contact mContact;

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final boolean handleBack() {
        return mHasSelection;
    }

    @Override
    protected final void onPrepare(final WidgetState widgetState) {
        final MqttMessage content = widgetState.getMessageContent();
        // Nothing is restored without message content, or without a value view to show the name
        // in.
        if (content == null || getValueView() == null) {
            return;
        }
        final List<ContactUser> users = content.getSupplementList();
        if (users == null || users.isEmpty()) {
            return;
        }
        // Only the first collected "client" id is looked up among the current user's contacts; if
        // no contact is found, the field stays empty.
        final String[] targetIds = MemberListUtils.collectStudentIds(users, "client");
        if (targetIds == null || targetIds.length <= 0) {
            return;
        }
        final Contact contact = Contact.getContactById(getHost().getContext(), String.valueOf(targetIds[0]), UserInfo.getInstance().getUserId());
        if (contact != null) {
            mContact = contact;
            final String name = contact.getName();
            setValueText(name != null ? name : "");
        }
    }

    @Override
    protected final boolean submitData(final WidgetState widgetState, final boolean shouldUpdate) {
        // The required check runs only when shouldUpdate is true. Otherwise a null contact
        // continues, and the method only clears the old client entries.
        if (shouldUpdate && mContact == null) {
            // 必填, 但是没有选择结果
            if (WidgetHelper.isNotNullEnabled(getProperty())) {
                WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
                return false;
            }
        }
        final MqttMessage content = widgetState.getMessageContent();
        final Contact contact = mContact;
        List<ContactUser> supplement = content.getSupplementList();
        if (supplement != null && !supplement.isEmpty()) {
            // Iterator.remove drops client entries during the loop without a
            // ConcurrentModificationException.
            final Iterator<ContactUser> targetIt = supplement.iterator();
            while (targetIt.hasNext()) {
                final ContactUser to = targetIt.next();
                if (StringUtil.isEqual("client", to.getType())) {
                    targetIt.remove();
                }
            }
        }
        if (contact != null) {
            ContactUser to;
            // A message with no supplement list gets a new one through setToUsers before the entry
            // is added.
            if (supplement == null) {
                supplement = new ArrayList<ContactUser>();
                content.setToUsers(supplement);
            }
            // A null name or avatar becomes an empty string, and the user type is the contact's
            // type written as a string.
            to = new ContactUser();
            to.setType("client");
            to.setUserId(contact.getContactId());
            final String name = contact.getName();
            to.setUserName(name != null ? name : "");
            to.setUserType(String.valueOf(contact.getType()));
            final String avatar = contact.getAvatar();
            to.setAvatar(avatar != null ? avatar : "");
            supplement.add(to);
        }
        return true;
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed result changes nothing, not even mHasSelection.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        mHasSelection = true;
        switch (requestCode) {
        case 3004:
            if (data != null) {
                // The "selected_ids_out" value is passed as-is to getContactDetail; an empty value
                // or an unknown contact keeps the previous selection.
                final String value = data.getStringExtra("selected_ids_out");
                if (!StringUtil.isEmpty(value)) {
                    final Contact contact = Contact.getContactDetail(getHost().getContext(), value, UserInfo.getInstance().getUserId());
                    if (contact != null) {
                        final String name = contact.getName();
                        setValueText(name != null ? name : "");
                        mContact = contact;
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        final WidgetEnvironment host = getHost();
        final Intent intent = SelectContactList.buildPersonAndGroupIntent(host.getContext());
        WidgetHelper.startIntentForResult(host, intent, 3004);
    }
}
