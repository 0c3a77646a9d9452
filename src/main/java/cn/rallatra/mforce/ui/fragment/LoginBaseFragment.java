/*
 * Runs a login request against the core service and turns its asynchronous result into calls to
 * overridable hooks. performLogin or experienceLogin tags each request with a fresh UUID and
 * registers a LoginMessageForwarder for both login actions plus a BindStatusReceiver. It then sets
 * loggingIn while progress is shown. Results come back as Handler messages to handleMessage, and
 * handleLoginResult routes them by result and server codes. onDestroyView removes both listeners
 * and clears loggingIn.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.LoginManager;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.AppLogger;
import cn.soldalix.mforce.R;

import java.util.List;
import java.util.UUID;

abstract class LoginBaseFragment extends ProgressDialogFragment {

    /**
     * Created on the first login and shared by both login actions. It is null again after
     * onDestroyView, which makes the next login register it anew.
     */
    private LoginMessageForwarder resultReceiver;

    /**
     * True from a successfully started request until a matching result, a bind-loss reset or
     * onDestroyView. While it is true, new login calls return false at once.
     */
    boolean loggingIn;

    private Handler handler;

    private BindStatusReceiver bindStatusReceiver;

    /**
     * Id of the latest request, compared with the action_unique_id extra of each result so replies
     * to older requests are ignored.
     */
    private String pendingRequestId;

    private void registerBindReceiver() {
        if (bindStatusReceiver == null) {
            bindStatusReceiver = new BindStatusReceiver(LoginBaseFragment.this);
            LocalBroadcastManager
                    .getInstance(getActivity().getApplicationContext())
                    .registerReceiver(
                            bindStatusReceiver,
                            new IntentFilter("cn.soldalix.mforce.action.SERVICE_BIND_CHANGED"));
        }

    }

    /**
     * Returns false without any message when a login is already running. Otherwise the service's
     * answer decides: false or an exception shows the login error toast and leaves loggingIn
     * false.
     */
    private synchronized boolean performLogin(String companyAccount, String accountName,
            String password, int type,
            String serverToken, CharSequence message) {
        if (loggingIn) {
            return false;
        }
        // The handler must exist before registerActionReceiver, because the forwarder captures it
        // when first created. Handler(this) delivers messages to this fragment's handleMessage on
        // the creating thread.
        if (handler == null) {
            handler = new Handler(this);
        }
        // The listener is registered for both login actions on the first call; later calls reuse it.
        if (resultReceiver == null) {
            registerActionReceiver("cn.soldalix.mforce.action.LOGIN");
            registerActionReceiver("cn.soldalix.mforce.action.EXPERIENCE_LOGIN");
        }
        registerBindReceiver();

        // A new id for each attempt replaces the previous one, so a result still arriving from an
        // earlier attempt no longer matches.
        pendingRequestId = UUID.randomUUID().toString();
        boolean ret = false;
        try {
            String oldId = pendingRequestId;
            ret = MForceApp.obtainCoreService().startTransfer(
                    companyAccount,
                    accountName,
                    password,
                    type,
                    serverToken,
                    oldId);
        } catch (Exception e) {
            AppLogger.logError("LoginInvokeFragment", "login error", e);
        }
        // Only a started request sets loggingIn and shows progress. A null message, which login
        // and loginWithToken always pass, falls back to R.string.login_logining.
        if (ret) {
            loggingIn = true;
            if (message == null) {
                message = getString(R.string.login_logining);
            }
            showProgressMessage(message);
        } else {
            showLongToast(getLoginErrorMessage());
        }
        return ret;
    }

    /**
     * Adds the single forwarder as a listener for one action; the first call creates it with the
     * current handler.
     */
    private void registerActionReceiver(String action) {
        if (resultReceiver == null) {
            resultReceiver = new LoginMessageForwarder(
                    handler);
        }
        MForceApp.addListener(resultReceiver, action);
    }

    /**
     * Results are dropped once the fragment is detached, when their id differs from
     * pendingRequestId, or when their action is neither login action.
     */
    private synchronized void handleLoginResult(Intent intent) {
        if (!isAdded()) {
            return;
        }

        String requestId = intent.getStringExtra("action_unique_id");
        if (!StringUtil.equalsNonNull(requestId, pendingRequestId)) {
            return;
        }

        String action = intent.getAction();
        if (!"cn.soldalix.mforce.action.LOGIN".equals(action) &&
                !"cn.soldalix.mforce.action.EXPERIENCE_LOGIN".equals(action)) {
            return;
        }

        // result_code 1 calls onLoginSuccess and leaves progress shown. Code 2 goes to
        // onAccountSetupResult and fails only if that returns false. Any other value dismisses
        // progress and routes by server_code: 10012 to onIdentityListResult, 2 to
        // onModifyPasswordRequired with server_token, 10001 to onWrongCredentials, and anything
        // else to onLoginFailed.
        boolean handled = false;
        int code = intent.getIntExtra("result_code", 0);
        if (code == 1) {
            onLoginSuccess(intent);
            handled = true;
        } else if (code == 2) {
            handled = onAccountSetupResult(intent);
            if (!handled) {
                dismissProgress();
                onLoginFailed(intent);
            }
            handled = true;
        } else {
            dismissProgress();
            // code is reused here for the server code. A missing result_code defaults to 0 and
            // lands in this branch, so result_code 0 with server_code 10001 reaches
            // onWrongCredentials.
            code = intent.getIntExtra("server_code", 0);
            if (code == 10012) {
                handled = onIdentityListResult(intent);
            } else if (code == 2) {
                String serverToken = intent.getStringExtra("server_token");
                handled = onModifyPasswordRequired(serverToken);
            } else if (code == 10001) {
                handled = onWrongCredentials(intent);
            }

            if (!handled) {
                onLoginFailed(intent);
            }
            handled = true;
        }

        // handled is true on every path that reaches this point, so any result that passed the
        // filters above ends the login.
        if (handled) {
            loggingIn = false;
        }
    }

    protected void onLoginSuccess(Intent intent) {

    }

    /**
     * Hook for a non-empty identity list. Returning false makes the result an ordinary failure.
     */
    protected boolean onSelectIdentityRequired(Intent intent, final List<CompanyUser> companyUsers) {
        return false;
    }

    protected boolean onModifyPasswordRequired(String serverToken) {
        return false;
    }

    /**
     * Sends type 1 with no server token and the default progress text.
     */
    protected final synchronized boolean login(String companyAccount, String accountName,
            String password) {
        return performLogin(companyAccount, accountName, password,
                1,
                null, null);
    }

    /**
     * Uses the same guard and listener setup as performLogin, but starts the request with
     * startDownload and a center id. It has its own progress text and a short error toast.
     */
    protected final synchronized boolean experienceLogin(String companyAccount,
            String accountName, String password, long centerId) {
        if (loggingIn) {
            return false;
        }

        if (handler == null) {
            handler = new Handler(this);
        }
        if (resultReceiver == null) {
            registerActionReceiver("cn.soldalix.mforce.action.LOGIN");
            registerActionReceiver("cn.soldalix.mforce.action.EXPERIENCE_LOGIN");
        }
        registerBindReceiver();

        pendingRequestId = UUID.randomUUID().toString();
        boolean ret = false;
        try {
            String oldId = pendingRequestId;
            ret = MForceApp.obtainCoreService().startDownload(companyAccount, accountName, password,
                    centerId, oldId);
        } catch (Exception e) {
            AppLogger.logError("LoginInvokeFragment", "experienceLogin error", e);
        }

        if (ret) {
            loggingIn = true;
            showProgressMessage(getString(R.string.experience_logining));
        } else {
            showShortToast(R.string.experience_login_err);
        }

        return ret;
    }

    /**
     * Passes a null company account and type 0. objId is sent as the account name.
     */
    protected final synchronized boolean loginWithMessage(String objId, String password,
            String serverToken, CharSequence message) {
        return performLogin(null, objId, password, 0,
                serverToken, message);
    }

    protected final synchronized boolean loginWithToken(String companyAccount, String accountName,
            String password, String serverToken) {
        return performLogin(companyAccount, accountName, password,
                1, serverToken, null);
    }

    /**
     * Shows the result_msg extra when it is non-empty and server_code is not 1. Otherwise, and for
     * a null intent, shows the generic error. For example, server_code 0 with result_msg "x"
     * toasts "x", while server_code 1 toasts getLoginErrorMessage().
     */
    protected void onLoginFailed(Intent intent) {
        boolean showDefault = true;
        if (intent != null) {
            int code = intent.getIntExtra("server_code", 0);
            if (code != 1) {
                String loginMsg = intent.getStringExtra("result_msg");
                if (!StringUtil.isEmpty(loginMsg)) {
                    showLongToast(loginMsg);
                    showDefault = false;
                }
            }
        }

        if (showDefault) {
            showLongToast(getLoginErrorMessage());
        }
    }

    protected boolean onWrongCredentials(Intent intent) {
        showShortToast(R.string.login_err_uncorrect_name_and_pwd);
        return true;
    }

    protected boolean onAccountSetupResult(Intent loginResultIntent) {
        return false;
    }

    protected final synchronized boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * A missing or empty list returns false, so handleLoginResult falls back to onLoginFailed.
     */
    protected boolean onIdentityListResult(Intent intent) {
        final List<CompanyUser> identities = LoginManager.getIdentities(intent);
        if (identities == null || identities.isEmpty()) {
            return false;
        }

        return onSelectIdentityRequired(intent, identities);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            // login result
            case 1:
                handleLoginResult((Intent) msg.obj);
                ret = true;
                break;

            default:
                break;
        }
        return ret;
    }

    protected String getLoginErrorMessage() {
        return getString(R.string.login_err_login_error);
    }

    /**
     * Called when the service becomes unavailable mid-login. It clears loggingIn before calling
     * onLoginFailed with null, so overrides receive no result extras.
     */
    protected final void resetLoginState() {
        dismissProgress();
        showLongToast(getLoginErrorMessage());

        loggingIn = false;

        onLoginFailed(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing loggingIn here lets a recreated view start a new login. With resultReceiver
        // null, the next login registers the listener again.
        if (resultReceiver != null) {
            MForceApp.removeListener(resultReceiver);
            resultReceiver = null;
            loggingIn = false;
        }

        // The receiver was registered with the application context's LocalBroadcastManager, so it
        // is removed from that same instance.
        if (bindStatusReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .unregisterReceiver(
                            bindStatusReceiver);
            bindStatusReceiver = null;
        }
    }
}
