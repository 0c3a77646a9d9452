/*
 * Base for plain activities that ties each one into the app's login and session state. onCreate
 * ensures the core service. If a token is missing and the activity is not login-exempt, it opens
 * login and finishes. Otherwise it registers a local finish receiver and a kick-out listener that
 * posts into the shared handler. handleInternalMessage answers code 1 with a kick-out intent by
 * opening login, finishing all registered activities and cancelling notifications. The start,
 * stop, resume and pause hooks report to MForceApp, and dialog 9670 is the locked kick-out dialog
 * built by MFBaseFragmentActivity.
 */
package cn.rallatra.mforce.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.ui.Login;

@SuppressLint("Registered")
public class MFBaseActivity extends ToastActivity implements Handler.Callback {
    /**
     * The kick-out listener is built around this handler, and subclasses post their own messages
     * to it through getHandler.
     */
    private final ActivityMessageHandler handler = new ActivityMessageHandler(this);

    /**
     * True between onResume and onPause.
     */
    private boolean resumed;
    /**
     * True between onStart and onStop; exposed through isStarted.
     */
    private boolean started;

    /**
     * Built lazily in onCreate and registered for the kick-out action. It stays null on the
     * login-redirect path and is cleared in onDestroy.
     */
    private IntentHandlerForwarder kickOutListener;
    /**
     * Registered only for a logged-in, non-exempt activity, and unregistered and nulled in
     * onDestroy.
     */
    private ActivityFinishReceiver finishReceiver;
    /**
     * Message for the kick-out dialog; an empty value makes the dialog show the default kick-out
     * string.
     */
    private String dialogMessage;

    /**
     * 发送FINISH的广播
     */
    public static void sendFinishBroadcast(Context context) {
        // Sent through the local broadcast manager of the application context, so only receivers
        // in this process see it, such as each activity's finish receiver.
        Intent intent = new Intent("cn.soldalix.mforce.action.FINISH_ACTIVITIES");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 是否跳过登录检查
     *
     * @return 不需要登录检查时为true
     */
    protected boolean isLoginExempt() {
        // Returning true skips both the token check and the finish receiver, but the kick-out
        // listener is still registered.
        return false;
    }

    /**
     * Returns true when the message is consumed. Code 1 is consumed whatever its intent action;
     * any other code returns false so an overriding subclass can chain to it.
     */
    boolean handleInternalMessage(Message msg) {
        boolean result = true;
        final int what = msg.what;
        switch (what) {
            case 1:
                // Code 1 must carry an Intent in obj, or this cast throws.
                Intent intent = (Intent) msg.obj;
                final String action = intent.getAction();
                if ("cn.soldalix.mforce.action.KICK_OUT".equals(action)) {
                    // 全局应用的退出登录的广播
                    if (!isFinishing()) {
                        // An activity already finishing ignores the kick-out. Otherwise login is
                        // started first, then the finish broadcast closes every registered
                        // activity, then notifications are cleared.
                        startActivity(Login.createKickOutIntent(MFBaseActivity.this, true));
                        sendFinishBroadcast(MFBaseActivity.this);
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
     * Subclasses post their result and internal messages through this same handler, as
     * MFExtendActivity does.
     */
    protected final Handler getHandler() {
        return handler;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Returns false, leaving every message unconsumed; subclasses override it to claim their own
     * codes.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    // isResumed() is Activity's own (final there; it reads the same resumed state as this flag).

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the login check, so the core service is ensured even when the activity
        // redirects to login at once.
        MForceApp.getInstance().ensureCoreService();
        // With no token, nothing is registered. The receiver and listener stay null, which
        // onDestroy allows for, and this activity, which does not get the finish broadcast that
        // redirectToLogin sends, finishes itself.
        if (!isLoginExempt() && MFBaseFragmentActivity.isLoggedOut()) {
            // This activity finishes itself here, right after starting login.
            MFBaseFragmentActivity.redirectToLogin(this);
            finish();
        } else {
            // Login-exempt activities get no finish receiver, so the finish broadcast leaves them
            // open.
            if (!isLoginExempt()) {
                finishReceiver = new ActivityFinishReceiver(this);
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter("cn.soldalix.mforce.action.FINISH_ACTIVITIES"));
            }

            // Reusing one instance means the single removeListener call in onDestroy detaches
            // whatever was added here.
            if (kickOutListener == null) {
                kickOutListener = new IntentHandlerForwarder(handler);
            }
            MForceApp.addListener(kickOutListener, "cn.soldalix.mforce.action.KICK_OUT");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // 9670 is the kick-out dialog id, which onDestroy removes again; every other id goes
            // to Activity's default.
            case 9670:
                // 全局应用的退出登录的对话框
                dialog = MFBaseFragmentActivity.createKickOutDialog(this, dialogMessage);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the redirect path never created the listener.
        if (kickOutListener != null) {
            MForceApp.removeListener(kickOutListener);
            kickOutListener = null;
        }
        // Drops the managed kick-out dialog for this activity; if it was never created, nothing is
        // removed.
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
        // Each pause reports a session end to MForceApp, paired with startCoreSync on the next
        // resume.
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
        // Each start records this activity with MForceApp, and onStop then calls releaseResources.
        MForceApp.setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        MForceApp.releaseResources();
    }
}
