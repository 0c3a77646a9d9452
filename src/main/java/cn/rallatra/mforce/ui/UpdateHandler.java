/*
 * Handler on the update activity that turns download messages into screen changes: progress
 * messages carry the percentage in arg1 and update bar, text and state, switching to the finished
 * buttons at 100; a failure shows red failure text and the failed buttons; a stage error shows a
 * toast and the failed buttons.
 */
package cn.rallatra.mforce.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.soldalix.mforce.R;

final class UpdateHandler extends Handler
{
  final UpdateDetail activity;

  UpdateHandler(UpdateDetail activity)
  {
    this.activity = activity; }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    int arg1 = msg.arg1;
    switch (msg.what)
    {
    case UpdateDetail.UPDATE_PROGRESS:
      this.activity.updateProgressBar(arg1);
      // State becomes started on every progress message and is overwritten with finished only at
      // 100, so 40 leaves it started.
      this.activity.state = UpdateDetail.DOWNLOAD_STATED;
      if (arg1 == 100) {
        int downloadActionVisibility = UpdateDetail.DOWNLOAD_FINISHED;
        this.activity.updateActionButtons(downloadActionVisibility);
        this.activity.state = downloadActionVisibility;
      }
      this.activity.updateProgressText(arg1);
      break;
    case UpdateDetail.DOWNLOAD_FAILED:
      this.activity.progressText.setVisibility(View.VISIBLE);
      this.activity.progressText.setText(R.string.update_detail_download_failed);
      int msg1Color = -2096124;
      this.activity.progressText.setTextColor(msg1Color);
      msg1Color = UpdateDetail.DOWNLOAD_FAILED;
      this.activity.updateActionButtons(msg1Color);
      this.activity.state = UpdateDetail.DOWNLOAD_FAILED;
      break;
    case 3:
    default:
      break;
    // A stage error leaves state unchanged.
    case UpdateDetail.STAGE_ERROR:
      int downloadActionVisibility = R.string.update_detail_err_damaged;
      this.activity.showToastRes(downloadActionVisibility);
      int visible = UpdateDetail.DOWNLOAD_FAILED;
      this.activity.updateActionButtons(visible);
    }
  }
}
