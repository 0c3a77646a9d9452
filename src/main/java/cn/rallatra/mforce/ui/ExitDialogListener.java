/*
 * Dialog button handler that ends the update through the activity and then closes it, without
 * cancelling any download.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class ExitDialogListener
  implements DialogInterface.OnClickListener
{
  final UpdateDetail activity;

  ExitDialogListener(UpdateDetail activity)
  {
    this.activity = activity; }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.activity.exitUpdate();
    this.activity.finish();
  }
}
