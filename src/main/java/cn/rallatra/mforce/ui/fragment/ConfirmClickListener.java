/*
 * Positive-button listener for the delete confirmation dialog; any click it receives calls the
 * owner's onDeleteConfirmed hook, whatever button index arrives.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final EditDeletableFragment owner;
    
    ConfirmClickListener(EditDeletableFragment owner) {
      this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
      owner.onDeleteConfirmed();
    }
  }
