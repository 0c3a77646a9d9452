/*
 * Shows a modal prompt for account notices delivered by intent. onCreate finishes at once when
 * there is no login token; otherwise handleIntent stores the intent's type, message, user id and
 * app-message ids and shows the dialog, and onNewIntent repeats this on the same dialog. Types 10,
 * 11 and 12 choose the button set, and for 12 the set depends on whether the named user is a
 * company user. Back is ignored, so the dialog buttons are the only way out; each button listener
 * receives this activity.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class Notification extends MFBaseActivity {

    private ProgressDialog loadingDialog;
    private AlertDialog dialog;
    private boolean loading;
    /**
     * Notice kind taken from the intent; only values above zero are accepted.
     */
    private int type;
    private String message;
    private String userId;
    private String appMsgId;
    private String appMsgType;

    /**
     * For a missing or non-positive type, finishes and returns false. Otherwise it overwrites
     * every field from the intent, so extras missing from a new intent become null, and then shows
     * the dialog.
     */
    private boolean handleIntent(Intent intent) {
        boolean flag = false;
        int t = intent.getIntExtra("type", 0);
        if (t <= 0) {
            finish();
        } else {
            type = t;
            message = intent.getStringExtra("message");
            userId = intent.getStringExtra("user_id");
            appMsgId = intent.getStringExtra("app_msg_id");
            appMsgType = intent.getStringExtra("app_msg_type");
            flag = true;

            showDialog();
        }
        return flag;
    }

    private void checkBalance() {
        // For type 12, calls StatusNotifier.cancelNotifications unless the logged-in user is a
        // company user.
        if (type == 12) {
            if (!UserManager.isCompanyUser(this, UserInfo.getInstance().getUserId())) {
                StatusNotifier.cancelNotifications(this);
            }
        }
    }

    private synchronized void showDialog() {
        // The dialog is built once; later calls only replace its message and buttons.
        if (dialog == null) {
            dialog = UiUtils.createDialog(this);
            UiUtil.lockDialog(dialog);
            dialog.setTitle(R.string.tip);
        }
        dialog.setMessage(message);
        // Types other than 10 to 12 keep whatever buttons the dialog already has.
        switch (type) {
        case 10:
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.notification_account_balance_lack_action_charge),
                    new RechargeOnClickListener(this));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new CancelOnClickListener(this));
            break;
        case 11:
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.notification_account_balance_pay_notice_action_view),
                    new BalanceOnClickListener(this));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new CloseOnClickListener(this));
            break;
        case 12:
            // A null userId is passed as an empty string.
            if (UserManager.isCompanyUser(this, userId != null ? userId : "")) {
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.notification_account_balance_lack_action_charge),
                        new RechargeRetryOnClickListener(this));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new ExitOnClickListener(this));
            } else {
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                        new RetryOnClickListener(this));
                // Null text and a null listener replace any Cancel button that an earlier type set
                // on this reused dialog.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, (CharSequence) null,
                        (DialogInterface.OnClickListener) null);
            }
            break;
        }
        dialog.show();
    }

    /**
     * Marks the app message that came with this notification as read, when the intent named one.
     */
    final void markMsgReaded() {
        if (appMsgId != null && appMsgType != null) {
            AppMsgManager.getInstance(getApplicationContext()).markMessageRead(appMsgType, appMsgId, userId);
        }
    }

    final synchronized void fetchData() {
        // While loading is set, repeat calls do nothing, so only one waiting dialog and one
        // request are started.
        if (!loading) {
            loading = true;
            loadingDialog = UiUtils.createWaitingDialog(this);
            loadingDialog.show();

            NetworkUtils2.requestData(this, new FinishCallbackAdapter(this), false);
        }
    }

    @Override
    protected final boolean isLoginExempt() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserInfo info = UserInfo.getInstance();
        // Without a login token, nothing is shown and the activity closes.
        if (info.getToken() == null) {
            finish();
        } else {
            // Zero animation resources make the activity appear without a transition; finish does
            // the same when it closes.
            overridePendingTransition(0, 0);
            if (handleIntent(getIntent())) {
                checkBalance();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Showing dialogs are dismissed before destruction so their windows are not leaked.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to the running activity reuses the existing dialog with the new
        // type and message.
        if (handleIntent(intent)) {
            checkBalance();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appMsgId != null && appMsgType != null) {
            AppMsg.countByTypeAndMsgId(this, appMsgType, appMsgId, userId);
        }
    }
}
