/*
 * Shows and submits the contacts chosen as evaluation recipients. On a fresh view it loads the
 * contacts listed in the host arguments' selected_ids_in, sorted by quanPin, and builds a
 * comma-joined summary. onPrepare can replace both from the message's evaluation-type supplement
 * entries. submitData writes the recipients, the summary, and grouping, category, status and
 * extension-type values into the message, choosing the set of values by filter_type. The summary
 * is sent to the host with tag 1037 from onPrepare and again from onStop.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class AwardPersonPickerWidget extends StageNameCell {
    /**
     * Contacts currently chosen. Null or empty means none, which makes the widget non-modal and
     * makes submitData fail when empty input is refused.
     */
    private ArrayList<Contact> selectedRecords;
    private String[] selectedIds;
    private String summaryText;
    private String filterType;
    private String contactId;

    @Override
    protected final boolean handleBack() {
        return true;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // The arguments are read once per fresh view; filter_type and contact_id are used later by
        // submitData.
        if (convertView == null) {
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            Bundle arguments = host.getArguments();
            this.filterType = arguments.getString("filter_type");
            this.selectedIds = arguments.getStringArray("selected_ids_in");
            this.contactId = arguments.getString("contact_id");
            selectedRecords = Contact.listByIdsSorted(context, selectedIds,
                    UserInfo.getInstance().getUserId(), "quanPin");

            if (selectedRecords != null && !selectedRecords.isEmpty()) {
                StringBuilder sb = new StringBuilder();

                for (Contact contact : selectedRecords) {
                    sb.append(contact.getName());
                    // Each name is followed by a full-width comma, and deleteCharAt drops the last
                    // one, so names A and B give A，B. This runs only with at least one contact, so
                    // the buffer is never empty here.
                    sb.append("，");
                }

                sb.deleteCharAt(sb.length() - 1);

                // The joined names are inserted into the widget_student string resource.
                summaryText = context.getString(R.string.widget_student, sb.toString());
            }

            convertView = super.loadView(convertView, inflater, parent);
            applyLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // With no selected contacts the text is set to an empty string.
            setText(summaryText != null ? summaryText : "");
        }

        return convertView;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        WidgetEnvironment host = getHost();
        MqttMessage information = state.getMessageContent();
        List<ContactUser> contactUserList = information.getSupplementList();

        if (contactUserList != null && !contactUserList.isEmpty()) {
            ArrayList<String> userIds = new ArrayList<String>();

            for (ContactUser contactUser : contactUserList) {
                // Only entries whose type is evaluation are collected; all others are skipped.
                if ("evaluation".equals(contactUser.getType())) {
                    userIds.add(contactUser.getUserId());
                }
            }

            // If no entry qualifies, the widget keeps its earlier contacts, text and summary and
            // sends nothing to the host.
            if (!userIds.isEmpty()) {
                selectedRecords = Contact.listContactsByIdsPlain(host.getContext(), userIds.toArray(new String[userIds.size()]), UserInfo.getInstance().getUserId());

                if (selectedRecords != null && !selectedRecords.isEmpty()) {
                    StringBuilder sb = new StringBuilder();

                    for (Contact contact : selectedRecords) {
                        sb.append(contact.getName());
                        sb.append("，");
                    }

                    sb.deleteCharAt(sb.length() - 1);

                    // Here the summary is the names followed by a full-width colon, for example
                    // A，B：, not the resource text built in loadView.
                    summaryText = sb.append("：").toString();
                }

                setText(summaryText != null ? summaryText : "");
                // The summary can be null here if the lookup found no contacts and none was built
                // before.
                host.sendMessage(this, 1037, summaryText);
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean refuseEmpty) {
        boolean result = true;
        WidgetEnvironment host = getHost(); //获取当前的环境

        // Only an empty choice together with refuseEmpty fails, showing
        // please_selected_award_person; otherwise the message is filled even when no contact is
        // chosen.
        if (refuseEmpty && (selectedRecords == null || selectedRecords.isEmpty())) {
            result = false;
            WidgetHelper.showMessageRes(host, R.string.please_selected_award_person);
        } else {
            MqttMessage information = state.getMessageContent(); //信息内容
            MemberListUtils.fillReceivers(information, "evaluation", selectedRecords); //填充接受信息

            // An empty summary keeps the message's existing content.
            if (!StringUtil.isEmpty(summaryText)) {
                information.setContent(summaryText);
            }

            // The teacher and class filters use contact_id as both grouping and category. Any
            // other filter, null included, takes the category from Contact.getOrgIdById for that
            // contact.
            if ("teacher".equals(filterType) || "class".equals(filterType)) {
                information.setGrouping(contactId);
                information.setCategoryId(contactId);
                information.setStatus("15");
                information.setExtensionType("6");
            } else {
                information.setGrouping(contactId);
                information.setCategoryId(Contact.getOrgIdById(host.getContext(), contactId, UserInfo.getInstance().getUserId()));
                information.setStatus("1"); //状态 1
                information.setExtensionType("5");
            }
        }

        return result;
    }

    @Override
    protected final boolean isModal() {
        // Modal only while at least one contact is chosen.
        return selectedRecords != null && !selectedRecords.isEmpty();
    }

    @Override
    protected final void onStop() {
        // Sends the tag 1037 summary again when the widget stops, so the host gets it even if
        // onPrepare never sent one.
        getHost().sendMessage(this, 1037, this.summaryText);
    }
}
