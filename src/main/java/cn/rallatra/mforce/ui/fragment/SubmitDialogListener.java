/*
 * Dialog button handler that sends a ContactManager contact request for targetId with the action
 * string "d" and AppConfig.getDefault(). The reply goes to the owner through a WeakResultCallback.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.soldalix.mforce.R;

//submit
final class SubmitDialogListener implements DialogInterface.OnClickListener {

    final EditCustomerFragment owner;
    final String targetId;

    SubmitDialogListener(EditCustomerFragment cardkindedit, String s) {
        owner = cardkindedit;
        targetId = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ContactManager cm = new ContactManager(owner.getActivity());

        // The owner's submitting-progress message is shown only when sendContactRequest reports
        // that the request started.
        if (cm.sendContactRequest(targetId, "d", AppConfig.getDefault(), new WeakResultCallback(owner))) {
            owner.showProgressMessage(owner.getString(R.string.submitting_data));
        }
    }
}
