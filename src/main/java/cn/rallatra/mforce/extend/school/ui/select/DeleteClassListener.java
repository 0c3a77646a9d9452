/*
 * Runs when the user confirms dismissing the class. It sends a verifyContact request for the class
 * with status "d", and the reply goes through a callback bound to the fragment. Once the request
 * is issued, it sets the fragment's pendingRefresh and shows progress, so a successful reply
 * closes the fragment's screen.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.soldalix.mforce.R;

final class DeleteClassListener implements DialogInterface.OnClickListener {

    final ClassInfoFragment2 fragment;
    final String parentId;
    final String schoolId;
    final String userId;

    DeleteClassListener(ClassInfoFragment2 fragment, String schoolId, String userId) {
        this.fragment = fragment;
        this.schoolId = schoolId;
        this.userId = userId;
        // parentId is set nowhere else, so verifyContact always receives null for it.
        this.parentId = null;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ContactManager contactManager = new ContactManager(fragment.getActivity());
        boolean s = contactManager.verifyContact(userId, schoolId, parentId,
                "d", AppConfig.getClientType(), new WeakResultCallback(fragment));

        if (s) {
            fragment.pendingRefresh = true;
            fragment.showProgressMessage(fragment.getString(R.string.submitting_data));
        }
    }
}
