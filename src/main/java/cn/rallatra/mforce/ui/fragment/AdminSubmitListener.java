/*
 * Handles the positive button of the admin removal dialog in CompanyInfoFragment. It asks
 * ContactManager to bind the chosen member id with the value "1", and the reply reaches the
 * fragment through a WeakResultCallback.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.ContactManager;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

final class AdminSubmitListener implements DialogInterface.OnClickListener {
    final CompanyInfoFragment fragment;
    final String memberId;

    AdminSubmitListener(CompanyInfoFragment fragment, String memberId) {
        this.fragment = fragment;
        this.memberId = memberId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> adminIds = new ArrayList<String>();
        adminIds.add(this.memberId);

        CompanyInfoFragment f = this.fragment;
        // Recorded before the call so the fragment's result handler can drop this id from its
        // admin list; pendingSubmit is set only when bindContacts reports that the request
        // started.
        f.pendingAdminId = memberId;
        ContactManager c = new ContactManager(f.getActivity());
        String[] adminIdsArray = adminIds.toArray(new String[adminIds.size()]);
        if (c.bindContacts(adminIdsArray, "1",
                new WeakResultCallback(f))) {
            f.showProgressMessage(f.getString(R.string.submitting_data));
            f.pendingSubmit = true;
        }
    }
}
