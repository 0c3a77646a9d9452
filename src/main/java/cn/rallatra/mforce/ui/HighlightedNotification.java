package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * Shows a highlighted push message as an alert over whatever is on screen. The "app_id" and
 * "msg_id" extras name the message, "message" is the text shown. OK opens the message
 * (NotificationClickListener); cancel or dismissing the alert just closes the screen.
 */
public class HighlightedNotification extends MFBaseActivity implements DialogInterface.OnDismissListener {

    String appId;
    String msgId;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        appId = intent.getStringExtra("app_id");
        msgId = intent.getStringExtra("msg_id");

        dialog = UiUtils.createDialog(this);
        dialog.setTitle(R.string.tip);
        dialog.setMessage(intent.getStringExtra("message"));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new NotificationClickListener(this, this));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // The dismiss from onDestroy also arrives here, so finish is skipped when the activity is
        // already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
