/*
 * Confirm handler for the clear dialog: when the fragment's cc list has entries it empties it and
 * sets the cc grid's flags to 1.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class ClearListener
  implements DialogInterface.OnClickListener
{
  final NextApproverFragment fragment;

  ClearListener(NextApproverFragment fragment)
  {
    this.fragment = fragment; }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if ((this.fragment.ccContacts != null) && (!(this.fragment.ccContacts.isEmpty()))) {
      this.fragment.ccContacts.clear();
      this.fragment.ccGrid.setFlags(1);
    }
  }
}
