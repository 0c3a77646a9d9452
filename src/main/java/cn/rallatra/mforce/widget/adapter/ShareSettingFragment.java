/*
 * Lets the user pick who a shared message goes to, keeping the chosen contact ids in selectedIds
 * and the matching Contact rows in shareRanges. loadView preselects the latest share members, or
 * the id from UserManager.getUserAccount when there are none. onClick opens the contact picker
 * with request code 3008, and onActivityResult applies its result. applySelection replaces the
 * ids, reloads the contacts and sets the key text to public or partly public. submitData writes
 * shareRanges into the message as "share" receivers.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SelectContactListForShare;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;

public class ShareSettingFragment extends InputHintWidget {
    /**
     * Becomes true when an existing message is being edited or after the picker returns ids;
     * handleBack returns it.
     */
    private boolean hasInput2;
    private ArrayList<Contact> shareRanges;
    private ArrayList<String> selectedIds;
    private String publicId;

    /**
     * Null or empty ids leave the selection empty, which also empties shareRanges.
     */
    private void applySelection(String[] ids) {
        selectedIds.clear();
        if (ids != null && ids.length > 0) {
            Collections.addAll(selectedIds, ids);
        }
        refreshShareList();
        getStateKey();

    }

    private void getStateKey() {
        // The key text says public when the selection contains publicId, as the fallback selection
        // does, and partly public otherwise.
        boolean containsPublic = selectedIds.contains(publicId);
        WidgetEnvironment host = getHost();

        setKeyText(containsPublic ? host.getContext().getString(R.string.widget_share_range_public_title) : host.getContext().getString(R.string.widget_share_range_part_public_title));
    }

    private void refreshShareList() {
        // With no ids, the existing list is cleared in place; otherwise the contacts are loaded
        // again for the current user.
        if (selectedIds == null || selectedIds.isEmpty()) {
            if (shareRanges != null) {
                shareRanges.clear();
            }
        } else {
            shareRanges = Contact.listContactsByIdsPlain(getHost().getContext(), selectedIds.toArray(new String[selectedIds.size()]), UserInfo.getInstance().getUserId());
        }
    }


    @Override
    protected final boolean handleBack() {
        return hasInput2;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            WidgetEnvironment environment = getHost();
            Context context = environment.getContext();
            UserInfo userInfo = UserInfo.getInstance();
            publicId = UserManager.getUserAccount(context, userInfo.getUserId());
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            ArrayList<String> list;
            // The stored selection is loaded only when the environment is not activated and no
            // existing message is being edited.
            if (!environment.isActivated() && !WidgetHelper.isEditingAppMsg(environment)) {
                list = MsgMember2.listLatestMemberIds(context, "share", environment.getAppId(), userInfo.getUserId());
                selectedIds.clear();
                // With no stored members, the selection falls back to publicId alone.
                if (list == null || list.isEmpty()) {
                    selectedIds.add(publicId);
                } else {
                    for (String l : list) {
                        selectedIds.add(l);
                    }
                    list.clear();
                }

                getStateKey();
                refreshShareList();
            }
           if (WidgetHelper.isEditingAppMsg(environment)) {
                hasInput2 = true;
            }


        }
        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 3008 is the request code onClick uses for the contact picker.
                case 3008:
                    if (data != null) {
                        hasInput2 = true;
                        applySelection(data.getStringArrayExtra("selected_ids_out"));
                    }
                    break;
            }
        }
    }

    @Override
    protected final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        savedInstanceState.putBoolean("share_setting_has_input", hasInput2);
    }

    @Override
    protected final void saveState(Bundle bundle) {
        super.saveState(bundle);
        if (bundle != null) {
            hasInput2 = bundle.getBoolean("share_setting_has_input", false);
        }
    }

        @Override
        protected final void onPrepare(WidgetState state) {
            MqttMessage mqttMessage = state.getMessageContent();
            if (!(mqttMessage == null || getContainerView() == null)) {
                // Replaces the selection with the share ids stored in the message, but only once
                // the view exists.
                applySelection(MemberListUtils.collectStudentIds(mqttMessage.getSupplementList(), "share"));
            }
    }

        @Override
        protected final boolean submitData(WidgetState state, boolean required) {
            // When the selection is required, an empty contact list shows the empty-selector
            // message and blocks submission; otherwise even an empty list is written.
            if (required && (shareRanges == null || shareRanges.isEmpty())) {
                WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
                return false;
            }
            MqttMessage msg = state.getMessageContent();
            MemberListUtils.fillReceivers(msg, "share", shareRanges);
            return true;
    }


    @Override
    protected final void onStart() {
        // Both lists are cleared after the base start, so a restart begins with no selection until
        // they are filled again.
        super.onStart();
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (shareRanges != null) {
            shareRanges.clear();

        }
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment environment = getHost();
        Context context = environment.getContext();
        // Needs loadView to have created selectedIds; the picker receives the current ids.
        WidgetHelper.startIntentForResult(environment, SelectContactListForShare.buildShareIntent(context, selectedIds.toArray(new String[selectedIds.size()])), 3008);

    }


}
