/*
 * Positive-button handler of a clear dialog in MessageMemberFragment: it empties the to or cc
 * list, picked by which clear button the owner recorded in clickedView, and sets flag 1 on the
 * matching grid; a null or empty list is left alone.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class ClearConfirmListener implements DialogInterface.OnClickListener {

    final MessageMemberFragment owner;

    ClearConfirmListener(MessageMemberFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.clickedView == owner.toClearButton
                && owner.toMembers != null && !owner.toMembers.isEmpty()) {
            // to
            owner.toMembers.clear();
            owner.toGrid.setGridFlags(1);
        } else if (owner.clickedView == owner.ccClearButton
                && owner.ccMembers != null && !owner.ccMembers.isEmpty()) {
            // cc
            owner.ccMembers.clear();
            owner.ccGrid.setGridFlags(1);
        }
    }

}
