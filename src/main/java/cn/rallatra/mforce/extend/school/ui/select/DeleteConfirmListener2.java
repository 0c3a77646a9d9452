/*
 * Runs a delete on the fragment when the positive button of its confirm dialog is pressed, passing
 * the stored id, the current user id, a status of d and the client type.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.DialogInterface;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserInfo;

/**
 * Do delete progress when click ok button.
 * 
 */
final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

    final EditTeacherFragment owner;
    final String selectedId;
    final String selectedName;

    DeleteConfirmListener2(EditTeacherFragment owner, String id, String name) {
        this.owner = owner;
        this.selectedId = id;
        this.selectedName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String personId = selectedId;
        String userId = UserInfo.getInstance().getUserId();
        // selectedName is passed as the orgId argument of submitDelete.
        owner.submitDelete(personId, userId, selectedName, "d",
                AppConfig.getClientType());
    }
}
