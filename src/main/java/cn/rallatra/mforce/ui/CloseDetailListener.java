/*
 * Click handler that cancels any download in progress through the shared manager and then closes
 * the update activity.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

final class CloseDetailListener
  implements View.OnClickListener
{
  final UpdateDetail activity;

  CloseDetailListener(UpdateDetail activity)
  {
    this.activity = activity; }

  @Override
  public final void onClick(View v) {
    if (UpdateDetail.downloadManager != null) {
      UpdateDetail.downloadManager.cancel();
    }
    this.activity.finish();
  }
}
