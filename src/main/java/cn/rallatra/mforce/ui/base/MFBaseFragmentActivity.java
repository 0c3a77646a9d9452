/*
 * Fragment-activity base with the same login and session wiring as MFBaseActivity. It also holds
 * the static helpers that MFBaseActivity calls: the kick-out dialog builder, the login redirect
 * and the empty-token test. Beyond that shared flow, it guards back presses while finishing and
 * handles a copy context-menu item. It also splits kick-out registration and the finish receiver
 * into overridable steps, needsFinishReceiver, registerKickOutAction and unregisterKickOutAction.
 * A kick-out intent posted to the handler with code 1 opens the kick-out login screen, broadcasts
 * finish and cancels notifications.
 */
package cn.rallatra.mforce.ui.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

@SuppressLint("Registered")
public class MFBaseFragmentActivity extends ToastLifecycleActivity implements Handler.Callback {
    /**
     * The kick-out listener posts into this handler, and subclasses reach it through getHandler.
     */
    private final FragmentMessageHandler handler = new FragmentMessageHandler(this);
    private boolean resumed;
    private boolean started;
    /**
     * Created by registerKickOutAction and nulled by unregisterKickOutAction, so registering again
     * after an unregister builds a fresh listener.
     */
    private IntentMessageForwarder kickOutListener;
    /**
     * Non-null only when needsFinishReceiver returned true during a logged-in onCreate.
     */
    private ActivityFinishReceiver finishReceiver;
    /**
     * Text for the kick-out dialog; when empty, the dialog shows the kick_out string.
     */
    private String dialogMessage;

    /**
     * 创建用户的退出应用对话框
     */
    static AlertDialog createKickOutDialog(Context context, String msg) {
        // The dialog is built and locked before its title, message and button are set. The only
        // button is a positive one wired to ExitConfirmListener for the given context.
        AlertDialog kickOutDialog = UiUtils.createDialog(context);
        UiUtil.lockDialog(kickOutDialog);
        kickOutDialog.setTitle(R.string.tip);
        // Example: an empty msg shows the kick_out resource; any other text is shown as given.
        kickOutDialog.setMessage((StringUtil.isEmpty(msg) ? context.getString(R.string.kick_out) : msg));
        kickOutDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                new ExitConfirmListener(context));
        return kickOutDialog;
    }

    static void redirectToLogin(Context context) {
        // Login is started before the finish broadcast, which closes the registered activities.
        // The caller finishes itself, since it registers no receiver on this path.
        context.startActivity(Login.createIntent(context));
        MFBaseActivity.sendFinishBroadcast(context);
    }

    /**
     * token有效性的判断
     */
    protected static boolean needsLoginRedirect() {
        // Delegates to isLoggedOut, giving subclasses the same empty-token test.
        return isLoggedOut();
    }

    static boolean isLoggedOut() {
        // Only an empty token counts as logged out; the token's content is not checked further.
        return StringUtil.isEmpty(UserInfo.getInstance().getToken());
    }

    /**
     * Code 1 carries the forwarded kick-out intent and is consumed whatever its action. Any other
     * code returns false, so MFExtendFragmentActivity can chain to it.
     */
    boolean handleInternalMessage(Message msg) {
        boolean result = true;
        final int what = msg.what;
        switch (what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                final String action = intent.getAction();
                if ("cn.soldalix.mforce.action.KICK_OUT".equals(action)) {
                    // An activity already finishing ignores the kick-out and launches nothing.
                    if (!isFinishing()) {
                        startActivity(Login.createKickOutIntent(this, true));
                        MFBaseActivity.sendFinishBroadcast(this);
                        // 取消消息通知
                        StatusNotifier.cancelNotifications(this);
                    }
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Returning true skips the token check and, through needsFinishReceiver's default, the finish
     * receiver as well.
     */
    protected boolean isLoginExempt() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, leaving every message unconsumed; subclasses override it to claim their
        // own codes.
        return false;
    }

    protected final Handler getHandler() {
        return handler;
    }

    public final boolean isStarted() {
        return started;
    }

    // isResumed() is Activity's own (final there; it reads the same resumed state as this flag).

    @Override
    public synchronized void onBackPressed() {
        // Together with synchronized, this check drops a back press that arrives while the
        // activity is finishing, so the default handling never runs then.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // 1000 is the copy item. Its intent must carry the text under copy_text, which
        // NetworkUtils2 copies; other ids go to the base class.
        if (item.getItemId() == 1000) {
            // 复制菜单
            Intent intent = item.getIntent();
            NetworkUtils2.copyText(this, intent.getCharSequenceExtra("copy_text"));
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the login check, so the core service is ensured even on the redirect path.
        MForceApp.getInstance().ensureCoreService();
        // With no token, nothing is registered and both fields stay null, which onDestroy
        // tolerates.
        if (!isLoginExempt() && isLoggedOut()) {
            redirectToLogin(this);
            finish();
        } else {
            // Lets a subclass keep the token check but change whether it closes on the finish
            // broadcast.
            if (needsFinishReceiver()) {
                finishReceiver = new ActivityFinishReceiver(this);
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter("cn.soldalix.mforce.action.FINISH_ACTIVITIES"));
            }

            // The kick-out listener is registered even for login-exempt activities.
            registerKickOutAction("cn.soldalix.mforce.action.KICK_OUT");
        }
    }

    /**
     * By default this follows isLoginExempt: exempt activities get no finish receiver unless a
     * subclass overrides this.
     */
    protected boolean needsFinishReceiver() {
        return !isLoginExempt();
    }

    /**
     * An existing listener object is reused for each action passed in, so one unregister call
     * detaches it.
     */
    protected final void registerKickOutAction(String actionKickOut) {
        if (kickOutListener == null) {
            kickOutListener = new IntentMessageForwarder(handler);
        }
        MForceApp.addListener(kickOutListener, actionKickOut);
    }

    /**
     * Does nothing when no listener exists.
     */
    protected final void unregisterKickOutAction() {
        if (kickOutListener != null) {
            MForceApp.removeListener(kickOutListener);
            kickOutListener = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // 9670 is the kick-out dialog id, which onDestroy removes again.
        if (id == 9670) {
            dialog = createKickOutDialog(this, dialogMessage);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener, the dialog and the receiver are each released in turn, and each step
        // tolerates a null field.
        unregisterKickOutAction();
        removeDialog(9670);
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Each pause reports a session end to MForceApp, paired with startCoreSync on resume.
        MForceApp.onSessionEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MForceApp.startCoreSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // Each start records this activity with MForceApp, and onStop calls releaseResources.
        MForceApp.setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        MForceApp.releaseResources();
    }
}
