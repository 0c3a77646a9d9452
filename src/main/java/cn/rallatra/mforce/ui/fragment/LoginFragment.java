/*
 * Drives the account-and-password login screen and reacts to each outcome reported by
 * LoginBaseFragment. onViewCreated wires three text fields taken from included layouts.
 * onActivityCreated prefills the last logged-out account, shows its company logo and queues the
 * kick-out check. attemptLogin validates input before calling loginWithMessage. The hook overrides
 * open follow-up screens and remember the last failed credentials, which attemptLogin compares on
 * the next try. Results from reset, password change and registration screens return through
 * onActivityResult under request codes 0 and 1.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.LoginManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.Index;
import cn.rallatra.mforce.ui.ModifyPassword;
import cn.rallatra.mforce.ui.MsgList;
import cn.rallatra.mforce.ui.Register;
import cn.rallatra.mforce.ui.ResetPassword;
import cn.rallatra.mforce.ui.SelectIdentityList;
import cn.rallatra.mforce.ui.view.DataStatusView;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public class LoginFragment extends LoginBaseFragment implements
        OnClickListener,
        OnEditorActionListener {

    private EditText companyAccountView;

    private EditText accountNameView;

    private EditText passwordView;

    private ImageView logoView;

    /**
     * Lets NetworkUtils2.checkOnStart run on the first onStart only, until resetStartupFlag clears
     * it.
     */
    private boolean startupDone;

    /**
     * Set by KickOutCheckRunnable and dismissed in onDestroyView if still showing.
     */
    AlertDialog kickOutDialog;

    /**
     * Account name of the last attempt that reached onWrongCredentials or failed with
     * transport_code 2. It is paired with lastPassword.
     */
    private String lastAccountName;

    private String lastPassword;

    /**
     * Account name returned by the registration screen under request code 1. It is dropped once
     * the typed name differs from it.
     */
    private String selectedAccountName;

    /**
     * User id from the clear_user_id argument, consumed once by onResume.
     */
    private String clearUserId;

    /**
     * Arguments are set only when non-empty, so getArguments() may be null later;
     * onActivityCreated checks for that.
     */
    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        if (args != null && !args.isEmpty()) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Puts each caret after its text, for prefilled or restored fields.
     */
    private void moveCursorsToEnd() {
        companyAccountView.setSelection(companyAccountView.length());
        accountNameView.setSelection(accountNameView.length());
        passwordView.setSelection(passwordView.length());
    }

    /**
     * Does nothing without network (a toast is shown) or while a login runs. An empty trimmed
     * account name or password shows a toast and focuses that field.
     */
    private synchronized void attemptLogin() {
        if (!checkNetworkAvailable() || isLoggingIn()) {
            return;
        }

        String accountName = accountNameView.getText().toString().trim();
        if (accountName.length() <= 0) {
            showShortToast(R.string.login_err_empty_account_name);
            accountNameView.requestFocus();
            return;
        }

        final String password = passwordView.getText().toString().trim();
        if (password.length() <= 0) {
            showShortToast(R.string.login_err_empty_pwd);
            passwordView.requestFocus();
            return;
        }

        DataStatusView.dismiss();

        // A name picked on the registration screen stays selected only while the typed name still
        // equals it.
        if (selectedAccountName != null) {
            if (!accountName.equals(selectedAccountName)) {
                selectedAccountName = null;
            }
        }

        // A stored user id is looked up only when the input differs from the last failed pair and
        // is not the registered name. It is passed as the server token argument. For example,
        // after "alice"/"x" fails, retrying "alice"/"x" sends null, while "alice"/"y" triggers the
        // lookup.
        String notNeedPwdId = null;
        if ((!accountName.equals(lastAccountName) || !password.equals(lastPassword))
                && !accountName.equals(selectedAccountName)) {
            notNeedPwdId = LoginAccount.getUserIdByAccountName(getActivity(), accountName);
        }

        // The keyboard is hidden only when the request actually started.
        if (loginWithMessage(accountName, password, notNeedPwdId, null)) {
            UiUtil.hideSoftInput(getActivity(), accountNameView.getRootView());
        }
    }

    private boolean checkNetworkAvailable() {
        boolean available = NetworkUtils2.isNetworkAvailable(getActivity());
        if (!available) {
            showShortToast(R.string.network_broken_should_check);
        }
        return available;
    }

    /**
     * Request code 0 makes onActivityResult clear the password field on RESULT_OK.
     */
    private void openResetPassword() {
        Intent resetIntent = ResetPassword.newIntent(getActivity(), true);
        startActivityForResult(resetIntent, 0);
    }

    public final void clearPassword() {
        passwordView.setText("");
    }

    @Override
    protected final void onLoginSuccess(Intent intent) {
        // login_user_id picks the next screen: AccountInitialization when UserManager.needsUpdate
        // is true, otherwise the home screen. The login activity finishes afterwards.
        String otherUserId = intent.getStringExtra("login_user_id");
        Intent openIntent;
        if (UserManager.needsUpdate(getActivity(), otherUserId)) {
            openIntent = AccountInitialization.createIntent(getActivity());
        } else {
            openIntent = Index.makeAltIntent(getActivity());
        }
        startActivity(openIntent);
        getActivity().finish();
    }

    @Override
    protected final boolean onSelectIdentityRequired(Intent intent,
            final List<CompanyUser> companyUsers) {
        // Hands the typed credentials and server_token to the identity list. Returning true keeps
        // handleLoginResult from reporting a failure.
        String serverToken = intent.getStringExtra("server_token");
        Intent identityIntent = SelectIdentityList.buildIdentitiesIntent(
                getActivity(),
                companyUsers,
                accountNameView.getText().toString().trim(),
                passwordView.getText().toString().trim(),
                serverToken);
        startActivity(SelectIdentityList.withShowBack(identityIntent));
        return true;
    }

    @Override
    protected final boolean onModifyPasswordRequired(String serverToken) {
        // Started with request code 0, so a completed password change clears the password field.
        startActivityForResult(ModifyPassword.createIntent(
                getActivity(),
                accountNameView.getText().toString().trim(),
                serverToken), 0);
        return true;
    }

    public final void resetStartupFlag() {
        startupDone = false;
    }

    @Override
    protected final void onLoginFailed(Intent intent) {
        // The base class shows the toast. A transport_code of 2 also records the input, so an
        // unchanged retry skips the user id lookup in attemptLogin.
        super.onLoginFailed(intent);

        if (intent != null) {
            int transCode = intent.getIntExtra("transport_code", 0);
            if (transCode == 2) {
                lastAccountName = accountNameView.getText().toString().trim();
                lastPassword = passwordView.getText().toString().trim();
            }
        }
    }

    @Override
    protected final boolean onWrongCredentials(Intent intent) {
        // Recorded before the base class shows its toast, so attemptLogin can recognize an
        // unchanged retry.
        lastAccountName = accountNameView.getText().toString().trim();
        lastPassword = passwordView.getText().toString().trim();
        return super.onWrongCredentials(intent);
    }

    @Override
    protected final boolean onAccountSetupResult(Intent loginResultIntent) {
        // Without user info in the result this returns false, and the base class then dismisses
        // progress and reports a failure.
        final CompanyUser user = LoginManager.getUserInfo(loginResultIntent);
        if (user == null) {
            return false;
        }
        // The user, company and identity type values are turned into strings and passed with the
        // typed credentials and server_token. The activity finishes after account setup starts.
        Intent createIntent = AccountInitialization.createIntentWithAccount(
                getActivity(),
                accountNameView.getText().toString().trim(),
                passwordView.getText().toString().trim(),
                String.valueOf(user.getId()),
                String.valueOf(user.getCompanyId()),
                loginResultIntent.getStringExtra("server_token"),
                String.valueOf(user.getIdentityType()),
                "2");
        startActivity(createIntent);
        getActivity().finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields are prefilled from the last logged-out account only on a fresh start; on
        // recreation the saved view state supplies the text. Null values become empty strings, and
        // focus moves to the password once an account name is present.
        LoginAccount recentAccount = LoginAccount.queryLoggedOutAccount(getActivity());
        String userId = null;
        if (recentAccount != null) {
            if (savedInstanceState == null) {
                String tmp = recentAccount.getCompanyAccount();
                String companyAccount = tmp == null ? "" : tmp;
                tmp = recentAccount.getAccountName();
                String accountName = tmp == null ? "" : tmp;
                companyAccountView.setText(companyAccount);
                accountNameView.setText(accountName);
                if (!StringUtil.isEmpty(accountName)) {
                    passwordView.requestFocus();
                }
            }
            // The user id is taken even when state was restored, because the logo lookup below
            // needs it.
            userId = recentAccount.getUserId();
        }
        moveCursorsToEnd();

        if (!StringUtil.isEmpty(userId)) {
            String companyId = ContactRecord.queryCompanyId(getActivity(), userId);
            if (!StringUtil.isEmpty(companyId)) {
                // Picks the logo property by density: 400 dpi or more uses o_logo_212, exactly 320
                // uses o_logo_127, and anything else uses o_logo_85. For example, 480 gives
                // o_logo_212 and 360 gives o_logo_85.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                String propName = 400 <= dm.densityDpi ?
                        "o_logo_212" :
                        320 == dm.densityDpi ? "o_logo_127" : "o_logo_85";
                String logoUrl = ContactProperty.getValue(getActivity(), companyId, propName, userId);
                if (!StringUtil.isEmpty(logoUrl)) {
                    ImageDisplay.displayLogin(logoView, logoUrl);
                }
            }

        }

        // Called only for its toast; the result is ignored here.
        checkNetworkAvailable();

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null && bundleArgs.containsKey("clear_user_id")) {
            clearUserId = bundleArgs.getString("clear_user_id");
        }

        // Posting defers the kick-out check to a later message on this thread, after
        // onActivityCreated has returned.
        new Handler().post(new KickOutCheckRunnable(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; any other result code goes to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0:
                passwordView.setText("");
                break;
            // Registration result: a different account name clears the password. The name is then
            // filled in and kept as selectedAccountName, and focus moves to the password with the
            // keyboard shown.
            case 1:
                String accountName = data.getStringExtra("account_name");
                if (!StringUtil.isEmpty(accountName)) {
                    String oldAccountName = accountNameView.getText().toString();
                    if (!StringUtil.equalsNonNull(oldAccountName, accountName)) {
                        passwordView.setText("");
                    }
                    selectedAccountName = accountName;
                    accountNameView.setText(accountName);

                    if (accountNameView.isFocused()) {
                        accountNameView.clearFocus();
                    }
                    passwordView.requestFocus();
                    UiUtil.showSoftInput(getActivity(), passwordView);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                attemptLogin();
                break;

            case R.id.register:
                startActivityForResult(Register.newIntent(getActivity()), 1);
                break;
            // Both links open password reset. The experience link is the one shown, relabelled in
            // onViewCreated.
            case R.id.reset_pwd:
            case R.id.experience:
                openResetPassword();
                break;

            case R.id.visitor_mode:
                Intent visitorIntent = MsgList.createVisitorIntent(
                        getActivity(),
                        "",
                        getString(R.string.app_name), true);
                startActivity(visitorIntent);
                break;

            case R.id.call:
                // The number dialled is the tapped view's own text, formatted by NetworkUtils2.
                IntentUtil.dial(getActivity(),
                        NetworkUtils2.formatPhoneNumber(((TextView) v).getText().toString()));
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (kickOutDialog != null) {
            if (kickOutDialog.isShowing()) {
                kickOutDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action on the password field, with both fields non-empty, starts a login
        // and consumes the event. Everything else returns false for default handling.
        if (v == passwordView && actionId == EditorInfo.IME_ACTION_DONE
                && accountNameView.length() > 0 && passwordView.length() > 0) {
            attemptLogin();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the call so the data is cleared only once, even across later resumes.
        if (clearUserId != null) {
            String userId = clearUserId;
            clearUserId = null;
            UserManager.clearUserData(getActivity(), userId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!startupDone) {
            startupDone = true;
            NetworkUtils2.checkOnStart(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each field is found by the shared R.id.text inside its own container and is given a
        // distinct id further down.
        View dv = view.findViewById(R.id.company_account);
        companyAccountView = (EditText) dv.findViewById(R.id.text);
        companyAccountView.setHint(R.string.login_hint_company_account);
        companyAccountView.setInputType(InputType.TYPE_CLASS_NUMBER);

        dv = view.findViewById(R.id.account_name);
        accountNameView = (EditText) dv.findViewById(R.id.text);

        logoView = (ImageView) view.findViewById(R.id.logo);
        logoView.setImageResource(R.drawable.login_logo);
        PickerBridge pickerServiceManager = AppConfig.serviceManager;

        accountNameView.setHint(R.string.login_hint_account_name);
        accountNameView.setInputType(InputType.TYPE_CLASS_PHONE);
        NetworkUtils2.setupAccountInput(accountNameView);

        dv = view.findViewById(R.id.password);
        passwordView = (EditText) dv.findViewById(R.id.text);
        passwordView.setHint(R.string.login_hint_password);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        view.findViewById(R.id.login).setOnClickListener(this);
        TextView resetPwdButton = (TextView) view.findViewById(R.id.reset_pwd);
        resetPwdButton.setOnClickListener(this);

        PickerBridge pvm = AppConfig.serviceManager;
        ViewStub linkStub = (ViewStub) view.findViewById(R.id.experience_stub);
        // The experience stub is always inflated. Its button takes the reset-password label, while
        // the separate reset button is hidden.
        linkStub.inflate();
        View experienceButton = view.findViewById(R.id.experience);

        experienceButton.setOnClickListener(this);
        view.findViewById(R.id.register).setOnClickListener(this);
        resetPwdButton.setVisibility(View.GONE);
        ((TextView) experienceButton).setText(R.string.login_action_reset_pwd_bottom);

        if (!StringUtil.isEmpty("")) {
            linkStub = (ViewStub) view.findViewById(R.id.visitor_mode_stub);
            linkStub.inflate();
            view.findViewById(R.id.visitor_mode).setOnClickListener(this);
        }

        // The company account field is hidden but is still filled in onActivityCreated.
        view.findViewById(R.id.company_account).setVisibility(View.GONE);

        int logoSize = UiUtils.getLoginLogoSize(getActivity());
        logoView.setMaxWidth(logoSize);

        // Android saves and restores view state by view id, and all three fields share R.id.text.
        // Distinct ids keep each field's saved text apart.
        companyAccountView.setId(R.id.login_company_account);
        companyAccountView.setSaveEnabled(true);
        accountNameView.setId(R.id.login_account_name);
        accountNameView.setSaveEnabled(true);
        passwordView.setId(R.id.login_password);
        passwordView.setSaveEnabled(true);
        passwordView.setOnEditorActionListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restored text is in place only at this point, so the carets are moved to its end here.
        if (savedInstanceState != null) {
            moveCursorsToEnd();
        }
    }

}
