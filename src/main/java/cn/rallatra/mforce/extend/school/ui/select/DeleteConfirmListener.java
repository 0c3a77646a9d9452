/*
 * Handles the positive button of the delete dialog built in StudentInfoFragment2 by passing its
 * stored ids, the current user id, action "d" and the app's client type to the owner's
 * deleteContact.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.DialogInterface;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserInfo;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final String contactId;
    private final String recordId;
    private final StudentInfoFragment2 owner;

    DeleteConfirmListener(StudentInfoFragment2 owner, String contactId, String recordId) {
        this.owner = owner;
        this.contactId = contactId;
        this.recordId = recordId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the request starts, so it is gone when the owner shows its
        // progress message.
        dialog.dismiss();
        StudentInfoFragment2 owner = this.owner;
        owner.deleteContact(contactId, UserInfo.getInstance().getUserId(), recordId, "d", AppConfig.getClientType());
    }
}
