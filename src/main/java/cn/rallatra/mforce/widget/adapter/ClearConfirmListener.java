/*
 * Empties the fragment's selected-member list in place and redraws the grid when the dialog button
 * is pressed. The button index is not checked. A null or empty list is left alone.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.List;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
    final ClearClickListener owner;
    ClearConfirmListener(ClearClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List<Contact> members = owner.owner.getSelectedMembers();
        if (members != null && !members.isEmpty()) {
            members.clear();
            owner.owner.refreshGrid();
        }
    }
}
