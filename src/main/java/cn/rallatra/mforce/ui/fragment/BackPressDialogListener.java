/*
 * Dialog button handler that calls the owner's restoreSavedCard and then the activity's back
 * navigation, in that order, so the restore runs before the screen is left.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class BackPressDialogListener implements
        DialogInterface.OnClickListener {

    final EditCustomerFragment owner;

    BackPressDialogListener(EditCustomerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.restoreSavedCard();
        owner.getActivity().onBackPressed();
    }
}
