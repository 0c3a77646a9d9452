/*
 * Confirm handler for ContactEditFragment's delete dialog; it reads the fragment's package-private
 * fields and posts the deletion through the fragment's sendRequest.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.OrgUser;

final class DeleteConfirmListener5 implements DialogInterface.OnClickListener{

    private final ContactEditFragment owner;

    DeleteConfirmListener5(ContactEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Types 6 and 7 clear the email or phone by sending an empty string. Other types send the
        // stored item with status "0" and its original content, but only when remoteId is known.
        if (owner.type == 6 || owner.type == 7) {
            OrgUser orgUser = new OrgUser();
            orgUser.setId(Long.parseLong(owner.contactId));
            if (owner.type == 6) {
                orgUser.setEmail("");
            } else if (owner.type == 7) {
                orgUser.setPhone("");
            }
            owner.sendRequest(ContactEditFragment.buildPostRequest(ContactEditFragment.wrapDetailInRequest(orgUser)));
        } else {
            if(!StringUtil.isEmpty(owner.remoteId)){
                owner.sendRequest(ContactEditFragment.buildPostRequest(owner.buildBatchRequest(owner.buildContactItem("0", owner.content, owner.remoteId))));
            }
        }
    }
}
