/*
 * Shared base for the registration screens. registerAccount sends the registration request, and
 * onDelayedResult handles its reply as request id 6. On success the token is stored and a dialog
 * appears whose "login now" button, through RetryClickListener, logs in with the account and
 * password just registered. Login success, login failure and wrong credentials all open the login
 * screen here and send the finish broadcast from MFBaseActivity.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

abstract class RegisterBaseFragment extends LoginBaseFragment {

    /**
     * Created and locked on first use in registerBindReceiver; onDestroyView clears it so the next
     * view gets a new dialog.
     */
    private AlertDialog dialog;
    
    /**
     * Blocks a second registration request while one is pending. It is set when UserManager
     * accepts the request and cleared when the result for id 6 arrives.
     */
    private boolean registering;
    
    private String message;
    
    private UserManager accountLogic;
    
    /**
     * Token from the last successful registration reply, read by RetryClickListener for login.
     */
    String token;
    
    String accountName;
    
    String password;
    
    /**
     * Shows the post-registration dialog with the stored server message and a login button; a
     * repeat call refreshes the message on the same dialog and shows it again.
     */
    private void registerBindReceiver() {
        if (dialog == null) {
            dialog = UiUtils.createDialog(getActivity());
            UiUtil.lockDialog(dialog);
        }
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.login_now), new RetryClickListener(this));
        dialog.show();
    }
    
    /**
     * Static entry point that lets RetryClickListener, in the same package, reopen the private
     * dialog.
     */
    static void showLoginDialog(RegisterBaseFragment fragment) {
        fragment.registerBindReceiver();
    }
    
    @Override
    protected void onLoginSuccess(Intent intent) {
        startActivity(Login.createIntent(getActivity()));
        MFBaseActivity.sendFinishBroadcast(getActivity());
    }
    
    protected void handleRegisterResponse(PimTokenResp data) {
        token = data.getPimInfo().getToken();
        
        String message = data.getMsg();
        
        // A null message from the server is stored as an empty string, so the dialog always gets a
        // value.
        this.message = message == null ? "" : message;
        
        registerBindReceiver();
    }
    
    protected final synchronized boolean registerAccount(String account,
            String verifyCode, String password, String name, String avatar,
            String companyName, String companyShortName,
            ArrayList<String> pkg_ids, String avatarDefine, int type) {
        // A call while a request is pending is ignored. Account and password are stored before
        // sending so that a later login can reuse them.
        if (!registering) {
            if (accountLogic == null) {
                accountLogic = new UserManager(getActivity());
            }
            accountName = account;
            this.password = password;
            if (accountLogic.register(account, verifyCode, password, name, avatar,
                    companyName, companyShortName, pkg_ids, avatarDefine, AppConfig.defaultService.getClientType(),
                    type, new WeakResultCallback(this))) {
                // Set only when UserManager accepted the request; a refused call shows no progress
                // and leaves the user free to try again.
                registering = true;
                showProgressMessage(getString(R.string.register_registering));
            }
        }
        return false;
    }
    
    @Override
    protected final void onLoginFailed(Intent intent) {
        super.onLoginFailed(intent);
        startActivity(Login.createIntent(getActivity()));
        MFBaseActivity.sendFinishBroadcast(getActivity());
    }
    
    @Override
    protected void onDelayedResult(Result res) {
        super.onDelayedResult(res);
        if (isAdded()) {
            
            Request request = res.getRequest();
            switch (request.getId()) {
                case 6:
                    dismissProgress();
                    PimTokenResp data = (PimTokenResp) res.getData();
                    // Error code 1 marks success. Otherwise, status 2 means a reply arrived and
                    // its message is preferred; for example, status 2 with an empty message shows
                    // register_err.
                    if (res.getErrorCode() == 1) {
                        handleRegisterResponse(data);
                    } else {
                        String defaultMsg = getString(R.string.register_err);
                        String msg = res.getStatus() == 2 ? data.getMsg() : defaultMsg;
                        if (StringUtil.isEmpty(msg)) {
                            msg = defaultMsg;
                        }
                        showShortToast(msg);
                    }
                    // Cleared for both outcomes so the user can submit again after a failure.
                    registering = false;
                    break;
                    
                default:
                    break;
            }
        }
    }
    
    @Override
    protected final boolean onWrongCredentials(Intent data) {
        super.onWrongCredentials(data);
        startActivity(Login.createIntent(getActivity()));
        MFBaseActivity.sendFinishBroadcast(getActivity());
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the field set to null, registerBindReceiver builds a new dialog for the next view.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
    
}
