/*
 * Runs recorder UI updates for RecorderView on the handler's thread, keyed by message code. Code 0
 * resets the view, 3 shows the countdown toast, 4 shows the permission dialog after a failure, and
 * 1 restores the idle button after the too-short notice.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

final class RecorderHandler extends Handler
{
    final RecorderView view;
    RecorderHandler(RecorderView view)
    {
        this.view =view;
    }
    
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                view.resetState();
                break;
            case 3:
                // Vibrates only on the first countdown tick of a press; resetState clears
                // countingDown.
                if (!view.countingDown)
                {
                    view.vibrate();
                    view.countingDown = true;
                }

                // obj holds the seconds left, boxed as an Integer by RecorderView.onProgress.
                int i = ((Integer) msg.obj).intValue();
                String str = String.format(view.hostContext.getString(R.string.recorder_countdown), i);
                // A single toast is reused and only its text replaced, so repeated ticks update it
                // instead of queueing new toasts.
                if (view.toast == null)
                    view.toast =  UiUtils.makeToastWithText(view.hostContext, str, Toast.LENGTH_SHORT);
                else {
                    view.toast.setText(str);
                }
                view.toast.show();
                break;
            
            case 4:
                String promptMessage ="";
                // volumeBar is set only by the attribute-set constructor. When it is present, the
                // view is reset and its popup closed before the dialog appears.
                if (view.volumeBar != null)
                {
                    this.view.volumeBar.setVolumeLevel(0);
                    this.view.resetState();
                    this.view.popupMenu.dismiss();
                }
                //判断是否是魅族手机
                if ("meizu".equalsIgnoreCase(Build.BRAND))
                {
                    promptMessage = view.hostContext.getString(R.string.recoder_error_permission_meizu_content, view.hostContext.getString(R.string.app_name));
                }
                else
                {
                    promptMessage = view.hostContext.getString(R.string.recoder_error_permission_content);
                }
                AlertDialog dialog = UiUtils.createAlertDialogBuilder(view.hostContext).setTitle(view.hostContext.getString(R.string.recoder_error_permission_title)).setMessage(promptMessage)
                            .setPositiveButton(view.hostContext.getString(R.string.recoder_error_permission_ok), new PositiveClickListener(this)).create();
                // The dialog can only be closed through its button.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DismissListener(this));
                dialog.show();
                break;
            
            case 1:
                // Restores the idle button and popup once the too-short image has shown for its
                // one-second delay.
                view.setBackgroundResource(R.drawable.btn_im_voice);
                view.setText(R.string.press_start);
                view.popupMenu.dismiss();
                view.popupLayout.setBackgroundDrawable(null);
                break;
        }
        
        super.handleMessage(msg);
    }
}
