/*
 * Listener for the delete confirmation's OK button: it deletes the message whose appId and msgId
 * the owning fragment holds at click time.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class DeleteClickListener implements DialogInterface.OnClickListener {

    final ToDoCenterFragment owner;

    DeleteClickListener(ToDoCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteMessage(owner.appId, owner.msgId);
    }
}
