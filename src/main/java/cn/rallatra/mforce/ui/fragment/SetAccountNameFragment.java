/*
 * First registration screen: the user enters a mobile number or email address, asks for a
 * verification code, then submits both. performAction is the verify action set on
 * GetVerifyCodeButton; it checks the account and requests a code, with the reply arriving as id 8.
 * The right title button checks both fields and calls modifyPhoneNumber, with the reply arriving
 * as id 7. Success on id 7 pushes PasswordFragment with the account name and code, and code
 * 1000006 on either reply opens the account-exists dialog handled by AccountExistsClickListener.
 * accountLogic is created in onActivityCreated, so both requests need the activity to exist first.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.CompanyInfo2;
import cn.rallatra.mforce.logic.ServiceConfig;
import cn.rallatra.mforce.logic.TokenBean;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.ViewWebPage;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.GetVerifyCodeButton;
import cn.rallatra.mforce.ui.view.VerifyAction;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

public final class SetAccountNameFragment extends ProgressDialogFragment
        implements View.OnClickListener, VerifyAction {
    
    private EditText loginAccountInput;

    private EditText verifyCodeInput;
    
    /**
     * Starts counting down only after the server confirms that a code was sent; onDestroyView
     * stops it.
     */
    private GetVerifyCodeButton getCodeButton;
    
    /**
     * Built in onActivityCreated; performAction and the next button send their requests through
     * it.
     */
    private UserManager accountLogic;
    
    /**
     * Most recent account-exists dialog, kept so that onDestroyView can dismiss it.
     */
    private AlertDialog dialog;
    
    /**
     * Returns the trimmed text, or null after a toast when it is empty, and callers return at once
     * on null. For example, input of two spaces gives null, and the caret lands after the spaces
     * because the field itself is not trimmed.
     */
    private String getTrimmedText(EditText editText, int errMsgResId) {
        String text = editText.getText().toString().trim();
        if (text.length() <= 0) {
            showShortToast(errMsgResId);
        
            // Focus is cleared first so the request below moves it to this field even from another
            // one.
            View curFocus = getView().findFocus();
            if (curFocus != null) {
                curFocus.clearFocus();
            }
            
            Editable ed = editText.getText();
            editText.setSelection(ed.length());
            
            editText.requestFocus();
            editText.requestFocusFromTouch();
            
            return null;
        }
        return text;
    }
        
    /**
     * Hides the keyboard and shows a list dialog whose menu entries reach
     * AccountExistsClickListener by index, with the account name in the title. Each call builds a
     * new dialog and replaces the field.
     */
    private synchronized void showRegisteredDialog(String accountName) {
        UiUtil.hideSoftInput(getActivity(),
                getView());
        AlertDialog.Builder builder = UiUtils
                .createAlertDialogBuilder(getActivity());
        builder.setItems(R.array.register_set_account_name_registered_menu, new AccountExistsClickListener(this, accountName));
        dialog = builder.create();
        dialog.setTitle(getString(R.string.register_set_account_name_registered_alert_content, accountName));
        dialog.show();
    }
    
    public static SetAccountNameFragment newInstance() {
        SetAccountNameFragment fragment = new SetAccountNameFragment();
        return fragment;
    }

    @Override
    public final void performAction() {
        String loginAccount = getTrimmedText(loginAccountInput,
                R.string.register_err_empty_login_account);
        if (loginAccount == null) {
            return;
        }
        
        // A number recognised as mobile must be exactly 11 characters, so 10 or 12 characters give
        // the length toast; any other input must pass the email check.
        boolean isMobile = NetworkUtils2.isMobileNumber(loginAccount);
        if (isMobile) {
            if (loginAccount.length() < 11 || loginAccount.length() > 11) {
                showShortToast(R.string.reset_pwd_err_mobile_num_length_invalid);
                return;
            }
        } else if (!NetworkUtils2.isEmail(loginAccount)){
            showShortToast(R.string.reset_pwd_err_email_address_length_invalid);
            return;
        }
        
        // Progress appears only when the request was accepted, with mobile or email wording; the
        // reply arrives as request id 8.
        if (accountLogic.getVerifyCode(loginAccount,
                new WeakResultCallback(SetAccountNameFragment.this))) {
            if (isMobile) {
                showProgressMessage(
                        getString(R.string.reset_pwd_getting_code_message));
            } else {
                showProgressMessage(
                        getString(R.string.reset_pwd_getting_email_code));
            }
        }
    }
    
    @Override
    protected final void onDelayedResult(Result res) {
        super.onDelayedResult(res);
        // A detached fragment ignores results. A missing reply object gives action_failed whatever
        // the request id.
        if (isAdded()) {
            dismissProgress();
            BaseResp br = (BaseResp) res.getData();
            if (br == null) {
                showShortToast(R.string.action_failed);
                return;
            }
            
            Request request = res.getRequest();
            switch (request.getId()) {
                case 7: {
                    int code = br.getCode();
                    // On success the account name and code come from the request's own data, not
                    // from the reply.
                    if (1 == code) {
                        CompanyInfo2 companyInfo = (CompanyInfo2) request.getData();
                        String accountName = companyInfo.getAccountName();
                        String code2 = companyInfo.getVerifyCode();
                        Bundle bundle = new Bundle();
                        bundle.putString("account_name", accountName);
                        bundle.putString("verify_code", code2);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        PasswordFragment fragment = new PasswordFragment();
                        fragment.setArguments(bundle);
                        // PasswordFragment is added on top of this fragment, which is hidden but
                        // kept; addToBackStack makes Back show this screen again with its inputs
                        // intact.
                        transaction.add(R.id.content_frame, fragment)
                            .hide(SetAccountNameFragment.this)
                            .addToBackStack(null).commit();
                    } else if (1000006 == code) {
                        // Code 1000006: the name shown in the account-exists dialog is read from
                        // the request data.
                        TokenBean tokenBean = (TokenBean) request.getData();
                        showRegisteredDialog(tokenBean.getAccountName());
                    } else if (1000001 == code) {
                        // Code 1000001 is a wrong verification code, and focus returns to the code
                        // field so the user can retype it.
                        showShortToast(R.string.register_err_wrong_verify_code);
                        verifyCodeInput.requestFocus();
                    } else {
                        // Any other code shows the server message, or action_failed when that
                        // message is empty.
                        String errMsg = br.getMsg();
                        if (StringUtil.isEmpty(errMsg)) {
                            errMsg = getString(R.string.action_failed);
                        }
                        showShortToast(errMsg);
                    }
                    break;
                }
                
                case 8:
                    int code = br.getCode();
                    if (1 == code) {
                        ServiceConfig service = AppConfig.defaultService;
                        showShortToast(R.string.reset_pwd_get_v_code_success);
                        // The countdown starts only on confirmed sending, so a failed request
                        // leaves the button ready for another try.
                        getCodeButton.startCountdown();
                    } else if (1000006 == code) {
                        TokenBean tokenBean = (TokenBean) request.getData();
                        showRegisteredDialog(tokenBean.getAccountName());
                    } else if (10001 == code) {
                        // For code 10001, the toast falls back to reset_pwd_mobile_unauthorized
                        // when the server gives no message.
                        String errMsg = br.getMsg();
                        if (StringUtil.isEmpty(errMsg)) {
                            errMsg = getString(R.string.reset_pwd_mobile_unauthorized);
                        }
                        showShortToast(errMsg);
                    } else {
                        String errMsg = br.getMsg();
                        if (StringUtil.isEmpty(errMsg)) {
                            errMsg = getString(R.string.action_failed);
                        }
                        showShortToast(errMsg);
                    }
                    break;
                    
                default:
                    break;
            }
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accountLogic = new UserManager(getActivity());
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
          case R.id.title_left_btn:
              // The keyboard is hidden before leaving so it does not stay over the previous
              // screen.
              UiUtil.hideSoftInput(getActivity(),
                      getView());
              getActivity().onBackPressed();
              break;
              
          case R.id.title_right_btn: {
              String loginAccount = getTrimmedText(loginAccountInput,
                      R.string.register_err_empty_login_account);
              if (loginAccount == null) {
                  return;
              }
              // Same account rules as performAction; the code field is checked only after the
              // account passes.
              if (NetworkUtils2.isMobileNumber(loginAccount)) {
                  ServiceConfig service = AppConfig.defaultService;
                  if (loginAccount.length() != 11) {
                      showShortToast(R.string.reset_pwd_err_mobile_num_length_invalid);
                      return;
                  }
              } else {
                  if (!NetworkUtils2.isEmail(loginAccount)) {
                      showShortToast(R.string.reset_pwd_err_email_address_length_invalid);
                      return;
                  }
              }
              
              String verifyCode = getTrimmedText(verifyCodeInput,
                      R.string.register_err_empty_verify_code);
              if (verifyCode == null) {
                  return;
              }
              
              // The keyboard is hidden before the progress dialog appears.
              UiUtil.hideSoftInput(getActivity(),
                      getView());
              
              // Progress appears only when the request was accepted; onDelayedResult handles the
              // reply as request id 7.
              if (accountLogic.modifyPhoneNumber(loginAccount, verifyCode,
                      new WeakResultCallback(SetAccountNameFragment.this))) {
                  showProgressMessage(
                          getString(R.string.register_set_company_info_checking));
              }
              break;
          }
          
          case R.id.agreement: {
              // Opens the license page from ServerUrls with long press and caching turned off for
              // that intent.
              Intent intent = ViewWebPage.newIntent(
                      getActivity(),
                      getString(R.string.register_agreement_title),
                      ServerUrls.licenseUrl
                      );
              ViewWebPage.disableLongClick(intent);
              ViewWebPage.disableCache(intent);
              startActivity(intent);
              break;
          }
          
          case R.id.call:
              // The number to dial is pulled out of the tapped TextView's text.
              IntentUtil.dial(getActivity(), NetworkUtils2.extractPhoneNumber(((TextView) v).getText().toString()));
              break;
              
          default:
              break;
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_set_account_name, container, false);
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so it does not run on after the view is gone, then dismisses any
        // account-exists dialog still showing.
        if (getCodeButton != null) {
            getCodeButton.stopCountdown();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        UiUtils.setTextViewRes(view, R.string.register_set_account_name_title);
        
        TextView leftBtn = UiUtils.setupTitleLeftBack(view, this);
        leftBtn.setText(R.string.cancel);
        
        TextView nextBtn = UiUtils.setTitleRightButton(view, this);
        nextBtn.setText(R.string.register_set_company_info_action_next);
        
        View loginAccountView = view.findViewById(R.id.login_account);
        loginAccountInput = (EditText) loginAccountView.findViewById(R.id.text);
        
        View verifyCodeView = view.findViewById(R.id.input_code);
        verifyCodeInput = (EditText) verifyCodeView.findViewById(R.id.text);
        
        TextView agreement = (TextView) view.findViewById(R.id.agreement);
        agreement.setOnClickListener(this);
        
        getCodeButton = (GetVerifyCodeButton) view.findViewById(R.id.get_code);
        // Ties the code button to performAction and to the code field it works with.
        getCodeButton.setVerifyAction(this);
        getCodeButton.setCodeInput(verifyCodeInput);
        
        // The code field takes digits only; the account field takes email-style text and gets the
        // account input filter from NetworkUtils2.
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        loginAccountInput.setHint(R.string.register_hint_login_account);
        loginAccountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        NetworkUtils2.setAccountInputFilter(loginAccountInput);

        verifyCodeInput.setHint(R.string.reset_pwd_hint_verify_code);
        
        UiUtils.addIndexBar(getActivity(), (ViewGroup) view.findViewById(R.id.title_bar), 0, 4);
    }
    
}
