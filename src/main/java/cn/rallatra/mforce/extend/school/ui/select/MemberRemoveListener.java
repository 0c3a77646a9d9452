/*
 * Runs when the user confirms removing one student from the class. It calls sendContactApply with
 * the fragment's class id, the student id, an empty string, the client type and whether the
 * student's org is this class. The reply goes to the fragment through WeakResultCallback, and
 * progress shows only if the request was issued.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.soldalix.mforce.R;

final class MemberRemoveListener implements DialogInterface.OnClickListener {

    final ClassInfoFragment2 fragment;
    final String targetId;
    final boolean fromOwnOrg;

    MemberRemoveListener(ClassInfoFragment2 fragment, String targetId, boolean fromOwnOrg) {
        this.fragment = fragment;
        this.targetId = targetId;
        this.fromOwnOrg = fromOwnOrg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ContactManager cMamanger = new ContactManager(fragment.getActivity());
        boolean s = cMamanger.sendContactApply(fragment.contactId, targetId, "",
                AppConfig.getClientType(), fromOwnOrg, new WeakResultCallback(fragment));
        if (s) {
            fragment.showProgressMessage(fragment.getString(R.string.submitting_data));
        }
    }
}
