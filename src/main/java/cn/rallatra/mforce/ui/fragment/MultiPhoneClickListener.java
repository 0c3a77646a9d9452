/*
 * Opens a dialog listing a contact's numbers when its multi-number button is tapped; the dialog is
 * stored on the owner so onDestroyView can dismiss it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class MultiPhoneClickListener implements View.OnClickListener {
    final ContactSelectFragment2 owner;
    private ContactEntity entity;

    MultiPhoneClickListener(ContactSelectFragment2 owner, ContactEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public final void onClick(View v) {
        ArrayList<String> mobiles = this.entity.getPhoneNumbers();
        if ((mobiles != null) && (!mobiles.isEmpty())) {
            // This array snapshot is shared with MobileChoiceListener, so dialog indices map to
            // the same numbers even after the list is reordered.
            String[] mobileArray = mobiles.toArray(new String[mobiles.size()]);
            owner.mobileDialog = new AlertDialog.Builder(this.owner.getActivity()).setTitle(R.string.please_select_mobile_title).setItems(mobileArray, new MobileChoiceListener(this.owner, mobileArray, this.entity)).create();
            // -2 is DialogInterface.BUTTON_NEGATIVE; with a null listener the button just closes
            // the dialog.
            this.owner.mobileDialog.setButton(-2, this.owner.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            this.owner.mobileDialog.show();
        }
    }
}
