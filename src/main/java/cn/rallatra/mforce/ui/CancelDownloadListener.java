/*
 * Dialog button handler that abandons an update: it ends the update, cancels any running download
 * through the shared download manager, reports that as a failure to the activity's handler, and
 * closes the activity.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

import cn.soldalix.mforce.R;

final class CancelDownloadListener
  implements DialogInterface.OnClickListener
{
  final UpdateDetail activity;

  CancelDownloadListener(UpdateDetail activity)
  {
    this.activity = activity; }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.activity.exitUpdate();

    // Without a download manager, only the exit and finish run, with no failure message or toast.
    if (UpdateDetail.downloadManager != null) {
      UpdateDetail.downloadManager.cancel();
      int isCancel = 0;
      this.activity.handler6.obtainMessage(UpdateDetail.DOWNLOAD_FAILED, isCancel, 0).sendToTarget();
      this.activity.state = UpdateDetail.DOWNLOAD_NOT_START;
      this.activity.showToastRes(R.string.download_apk_cancelled);
    }

    this.activity.finish();
  }
}
