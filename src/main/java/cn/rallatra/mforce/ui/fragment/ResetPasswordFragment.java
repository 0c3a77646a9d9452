/*
 * Runs a two-step password reset. In the first step the account is either typed (when opened from
 * login) or taken from the UserInfo token; a code is requested through the GetVerifyCodeButton,
 * which has this fragment as its VerifyAction, and account and code are then submitted with the
 * title's right button. When onDelayedResult sees that check succeed, the screen switches to the
 * password step, where the same title button validates and submits the new password. Each request
 * goes through passwordService with a WeakResultCallback, and the answers are handled in
 * onDelayedResult by request id; isSelectable turns the password step back into the first step.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.GetVerifyCodeButton;
import cn.rallatra.mforce.ui.view.VerifyAction;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.Selectable;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class ResetPasswordFragment extends ProgressDialogFragment implements View.OnClickListener, VerifyAction,
        Selectable {

    /**
     * Package-private so ShowKeyboardRunnable can reach it. It also holds the token account when
     * the typed field is hidden, because all three requests read the account from here.
     */
    EditText mobileInput;
    private EditText verifyCodeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private GetVerifyCodeButton verifyCodeButton;
    private Button nextButton;
    private ImageButton okButton;

    /**
     * Holds only the waiting dialog from showWaitingDialog, which onDestroyView dismisses.
     */
    private ProgressDialog progressDialog;
    /**
     * False on the code step and true on the password step; it picks the branch the title's right
     * button takes.
     */
    private boolean passwordStep;
    /**
     * Comes from the from_login argument. It decides whether the account is typed or shown
     * read-only, and how a finished reset ends.
     */
    private boolean fromLogin;
    /**
     * Created in onActivityCreated; every request of this screen goes through it.
     */
    private UserManager passwordService;

    private TextView mobileNumValue;
    private TextView mobileNumKey;
    private LinearLayout mobileNumView;
    private View registerMobileView;
    private View setPsdView;
    private View linearVerifyView;
    /**
     * The last account that performAction accepted.
     */
    private String account;
    /**
     * Set once by showWaitingDialog and never cleared, so the sign-out runs at most once per
     * fragment instance.
     */
    private boolean requesting;

    /**
     * account_name is stored only when non-null, so onActivityCreated can tell a given account
     * from none with containsKey.
     */
    public static ResetPasswordFragment newInstance(boolean fromLogin, String account) {
        Bundle args = new Bundle();
        args.putBoolean("from_login", fromLogin);
        if (account != null) {
            args.putString("account_name", account);
        }
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Trims the field and returns the text. If the result is empty it shows the toast, puts the
     * cursor at the end of the field and returns null; for example, three spaces give null.
     */
    private String getValidatedText(EditText editText, int toastResId) {
        String str = editText.getText().toString().trim();
        if (str.length() <= 0) {
            showShortToast(toastResId);
            focusAndSelectEnd(editText);
            return null;
        }
        return str;
    }

    /**
     * Placing the cursor at the end lets typing continue after the text already there.
     */
    private static void focusAndSelectEnd(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    private void hideKeyboard() {
        UiUtil.hideSoftInput(getActivity(), getView());
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        passwordService = new UserManager(getActivity());
        Bundle args = getArguments();
        // onViewCreated has already run by now, so a non-null account_name overwrites the token
        // account it placed in mobileInput, and the cursor is moved after it.
        if (args != null && args.containsKey("account_name")) {
            String account = args.getString("account_name");
            if (account != null) {
                mobileInput.setText(account);
                mobileInput.setSelection(mobileInput.length());
            }
        }
    }

    /**
     * The requesting flag makes a second call a no-op. The account is signed out (Login opens),
     * then FinishActivityCallback ends the activity.
     */
    private synchronized void showWaitingDialog() {
        if (!requesting) {
            requesting = true;
            progressDialog = UiUtils.createWaitingDialog(getActivity());
            progressDialog.show();
            NetworkUtils2.checkNetworkThen(getActivity(), new FinishActivityCallback(this), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //头部返回按钮
            case R.id.title_left_btn: {
                hideKeyboard();
                getActivity().onBackPressed();
                break;
            }
            //头部下一步按钮
            case R.id.title_right_btn: {
                // Code step: the account is checked first, then the code, before queryUserStatus
                // gets both in trimmed form. The progress message shows only when that call
                // returns true.
                if (!passwordStep) {
                    PickerBridge pickerBridge = AppConfig.defaultService;
                    String accountStr = getValidatedText(mobileInput, R.string.reset_pwd_err_empty_mobile);
                    if (accountStr != null) {
                        pickerBridge = AppConfig.defaultService;
                        // Only the length of a non-email account is checked here, so 10 characters
                        // are rejected and 12 pass. performAction requires exactly 11 for mobile numbers.
                        if (!NetworkUtils2.isEmail(accountStr) && accountStr.length() < 11) {
                            showShortToast(R.string.reset_pwd_err_mobile_num_length_invalid);
                        } else {
                            String code = getValidatedText(verifyCodeInput, R.string.reset_pwd_hint_verify_code);
                            if (!StringUtil.isEmpty(code) && passwordService.queryUserStatus(accountStr, code, new WeakResultCallback(this))) {
                                showProgressMessage(getString(R.string.reset_pwd_verifing));
                            }
                        }
                    }
                } else {
                    // Password step: the trimmed new password goes through each check in order,
                    // and the first failure shows its toast. Trimming drops outer spaces, so only
                    // inner spaces reach the space check; "ab cd12" fails there if passwordIsValid
                    // accepts it.
                    String newPasswordStr = getValidatedText(newPasswordInput, R.string.modify_pwd_err_empty_new_pwd);

                    if (newPasswordStr != null) {
                        if (!NetworkUtils2.passwordIsValid(newPasswordStr)) {
                            showShortToast(R.string.reset_pwd_unlegal_string);

                        } else if (newPasswordStr.length() < 6 || newPasswordStr.length() > 32) {
                            showShortToast(R.string.reset_pwd_err_legitimate);
                        } else if (newPasswordStr.contains(" ")) {
                            showShortToast(R.string.reset_pwd_err_contain_space);
                        } else if (NetworkUtils2.hasSameCharRepeated(newPasswordStr)) {
                            showShortToast(R.string.reset_pwd_err_contain_same_char);
                        } else if (NetworkUtils2.isCommonPassword(newPasswordStr)) {
                            showShortToast(R.string.reset_pwd_err_common_password);
                        } else {

                            String confirmPasswordStr = getValidatedText(confirmPasswordInput, R.string.modify_pwd_err_empty_confirm_new_pwd);
                            if (confirmPasswordStr != null) {
                                // On a mismatch the user stays on the confirm field with the
                                // cursor at its end.
                                if (!newPasswordStr.equals(confirmPasswordStr)) {
                                    showShortToast(R.string.modify_pwd_err_new_pwd_not_equal);
                                    focusAndSelectEnd(confirmPasswordInput);
                                } else {
                                    // Account and code are read again from their fields at submit
                                    // time rather than reused from the earlier check. The progress
                                    // message shows only if bindAccount returns true.
                                    if (passwordService.bindAccount(mobileInput.getText().toString().trim(), verifyCodeInput.getText().toString().trim(), "", newPasswordStr, confirmPasswordStr, new WeakResultCallback(this))) {
                                        showProgressMessage(getString(R.string.reset_pwd_waiting));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.reset_password, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Stops the code countdown and closes a still-open waiting dialog so neither outlives the
        // view.
        super.onDestroyView();
        if (verifyCodeButton != null) {
            verifyCodeButton.stopCountdown();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        UiUtils.setTextViewRes(view, R.string.reset_pwd_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        okButton = UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        // The screen opens on the code step: next is shown, and the ok button stays hidden until
        // verification succeeds.
        okButton.setVisibility(View.GONE);
        nextButton = UiUtils.setTitleRightButton(view, this);
        nextButton.setText(R.string.reset_pwd_action_next);
        Bundle args = getArguments();
        if (args != null) {
            fromLogin = args.getBoolean("from_login", false);
        }
        registerMobileView = view.findViewById(R.id.register_mobile);
        mobileInput = (EditText) registerMobileView.findViewById(R.id.text);
        // 33 is InputType.TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS: a text keyboard,
        // since the account may be an email address as well as a mobile number.
        mobileInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        NetworkUtils2.showKeyboard(mobileInput);
        PickerBridge pickerBridge = AppConfig.defaultService;
        mobileInput.setHint(R.string.reset_pwd_hint_account_name);

        View vv = view.findViewById(R.id.input_code);
        verifyCodeInput = (EditText) vv.findViewById(R.id.text);
        verifyCodeInput.setHint(R.string.reset_pwd_hint_verify_code);
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeButton = (GetVerifyCodeButton) view.findViewById(R.id.get_code);
        verifyCodeButton.setVerifyAction(this);
        verifyCodeButton.setCodeInput(verifyCodeInput);

        View v = view.findViewById(R.id.new_pwd);
        newPasswordInput = (EditText) v.findViewById(R.id.text);
        newPasswordInput.setHint(R.string.modify_pwd_hint_new_pwd);

        View v2 = view.findViewById(R.id.confirm_new_pwd);
        confirmPasswordInput = (EditText) v2.findViewById(R.id.text);
        confirmPasswordInput.setHint(R.string.modify_pwd_hint_confirm_new_pwd);

        newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mobileNumView = (LinearLayout) view.findViewById(R.id.mobile_num_view);
        mobileNumValue = (TextView) view.findViewById(R.id.widget_form_item_value);
        mobileNumKey = (TextView) view.findViewById(R.id.widget_form_item_key);
        setPsdView = view.findViewById(R.id.set_psd);
        linearVerifyView = view.findViewById(R.id.linear_verify);
        // From login, the account field is editable and ShowKeyboardRunnable raises the keyboard
        // 200 ms later. Otherwise the token account is shown as a label, titled email or mobile by
        // isEmail, and also copied into the hidden mobileInput for the requests.
        if (fromLogin) {
            mobileNumView.setVisibility(View.GONE);
            registerMobileView.setVisibility(View.VISIBLE);
            registerMobileView.postDelayed(new ShowKeyboardRunnable(this), 200);
        } else {
            String account = UserInfo.getInstance().getToken();
            mobileNumView.setVisibility(View.VISIBLE);
            mobileNumValue.setText(account);
            pickerBridge = AppConfig.defaultService;
            if (NetworkUtils2.isEmail(account)) {
                mobileNumKey.setText(R.string.modify_pwd_email_num_fmt);
            } else {
                mobileNumKey.setText(R.string.modify_pwd_mobile_num_fmt);
            }
            mobileInput.setText(account);
            registerMobileView.setVisibility(View.GONE);
        }

        // The password fields stay hidden until case 4 of onDelayedResult switches steps.
        setPsdView.setVisibility(View.GONE);
    }

    @Override
    public void performAction() {
        PickerBridge pickerBridge = AppConfig.defaultService;
        account = getValidatedText(mobileInput, R.string.reset_pwd_err_empty_mobile);
        if (account != null) {
            if (NetworkUtils2.isMobileNumber(account)) {
                pickerBridge = AppConfig.defaultService;
                if (account.length() < 11 || account.length() > 11) {
                    showShortToast(R.string.reset_pwd_err_mobile_num_length_invalid);
                    return;
                }
            } else if (!NetworkUtils2.isEmail(account)) {
                showShortToast(R.string.reset_pwd_err_email_address_length_invalid);
                return;
            }
            if (passwordService.checkAccount(account, new WeakResultCallback(this))) {
                showProgressMessage(getString(R.string.reset_pwd_getting_code_message));
            }
        }
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (isAdded()) {
            // Every answer first clears the progress message shown when its request went out.
            dismissProgress();
            switch (result.getRequest().getId()) {
                // With status 2, code 1 shows a message and starts the code button's countdown,
                // and code 10001 shows the server message or a fallback. Statuses -3 and -4 share
                // one message. Any other outcome, such as status 2 with code 5 or with a null
                // body, leaves message null and goes to handleCommonResult.
                case 3: {
                    String message;
                    int status = result.getStatus();
                    if (status == 2) {
                        BaseResp data = (BaseResp) result.getData();
                        if (data != null) {
                            int code = data.getCode();
                            if (1 == code) {
                                PickerBridge pickerBridge = AppConfig.defaultService;
                                message = getString(R.string.reset_pwd_get_v_code_success);
                                verifyCodeButton.startCountdown();
                            } else if (10001 == code) {
                                message = data.getMsg();
                                if (StringUtil.isEmpty(message)) {
                                    message = getString(R.string.reset_pwd_mobile_unauthorized);
                                }
                            } else {
                                message = null;
                            }
                        } else {
                            message = null;
                        }
                    } else if (status == -3 || status == -4) {
                        message = getString(R.string.reset_pwd_get_v_code_timeout);
                    } else {
                        message = null;
                    }
                    if (message != null) {
                        showShortToast(message);
                        break;
                    }
                    NetworkUtils2.handleCommonResult(getActivity(), result);
                    break;
                }
                // Status 2 with code 1 moves to the password step, and status 2 with any other
                // code shows the server message or a fallback. Any other status goes to
                // handleCommonResult.
                case 4: {
                    String errorMessage = null;
                    if (result.getStatus() == 2) {
                        BaseResp data = (BaseResp) result.getData();
                        if (data != null && data.getCode() == 1) {
                            showShortToast(R.string.reset_pwd_verify_success);
                            if (isAdded()) {
                                PickerBridge pickerBridge = AppConfig.defaultService;
                                // The account is read back from mobileInput, which holds the
                                // submitted account in both modes, and is written back in trimmed
                                // form.
                                String account = getValidatedText(mobileInput, R.string.reset_pwd_err_empty_mobile);
                                mobileNumView.setVisibility(View.GONE);
                                pickerBridge = AppConfig.defaultService;
                                if (NetworkUtils2.isEmail(account)) {
                                    mobileNumKey.setText(R.string.modify_pwd_email_num_fmt);
                                    mobileNumValue.setText(account);
                                } else {
                                    mobileNumKey.setText(R.string.modify_pwd_mobile_num_fmt);
                                    mobileNumValue.setText(account);
                                }
                                registerMobileView.setVisibility(View.GONE);
                                mobileInput.setText(account != null ? account : "");
                                // Switches the layout to the password step: the account and code
                                // rows are hidden, the password fields and ok button are shown,
                                // and focus moves to the new password. passwordStep now sends the
                                // next click to the password branch.
                                setPsdView.setVisibility(View.VISIBLE);
                                linearVerifyView.setVisibility(View.GONE);
                                nextButton.setVisibility(View.GONE);
                                okButton.setVisibility(View.VISIBLE);
                                newPasswordInput.requestFocus();
                                passwordStep = true;
                            }
                        } else {
                            if (data != null) {
                                errorMessage = data.getMsg();
                            }
                            showShortToast(StringUtil.isEmpty(errorMessage) ? getString(R.string.reset_pwd_fail_get_code) : errorMessage);
                        }
                    } else {
                        NetworkUtils2.handleCommonResult(getActivity(), result);
                    }
                    break;
                }
                // Status 2 with code 1 ends the screen as the two branches below describe, and
                // status 2 with another code shows the server message or a fallback. Other
                // statuses go to handleCommonResult.
                case 2: {
                    if (result.getStatus() == 2) {
                        BaseResp baseResp = (BaseResp) result.getData();
                        if (baseResp != null && 1 == baseResp.getCode()) {
                            showLongToast(R.string.reset_pwd_success);
                            hideKeyboard();
                            // From login the activity returns RESULT_OK (-1) so the login screen
                            // gets the result. Otherwise the account is signed out behind the
                            // waiting dialog and the activity is closed.
                            if (fromLogin) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                break;
                            } else {
                                showWaitingDialog();
                                break;
                            }
                        } else {
                            String errorMessage = null;
                            if (baseResp != null) {
                                errorMessage = baseResp.getMsg();
                            }
                            showShortToast(StringUtil.isEmpty(errorMessage) ? getString(R.string.reset_pwd_fail_get_code) : errorMessage);
                            break;
                        }
                    } else {
                        NetworkUtils2.handleCommonResult(getActivity(), result);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isSelectable() {
        if (!passwordStep) {
            return false;
        } else {
            hideKeyboard();
            if (fromLogin) {
                mobileNumView.setVisibility(View.GONE);
                registerMobileView.setVisibility(View.VISIBLE);
            } else {
                mobileNumView.setVisibility(View.VISIBLE);
                registerMobileView.setVisibility(View.GONE);
            }
            setPsdView.setVisibility(View.GONE);
            linearVerifyView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            passwordStep = false;
            return true;
        }
    }
}
