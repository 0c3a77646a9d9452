/*
 * Lets a user set a new password for the account named in the fragment arguments, using the token
 * also passed there. onCreate reads both and closes the screen if either is empty, onViewCreated
 * binds the two password fields, and onActivityCreated creates the UserManager that the submit
 * path needs. A submit click runs the local checks in a fixed order and stops at the first failure
 * with a toast, then calls bindAccount. Its answer comes back through a WeakResultCallback into
 * onDelayedResult, which closes the screen on success and otherwise hands the result to
 * NetworkUtils2.handleErrorResult.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ClearableEditView;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class ModifyPasswordFragment extends ProgressDialogFragment
        implements View.OnClickListener, ResultCallback {

    private EditText newPwdEdit;

    private EditText confirmPwdEdit;

    private String accountName;

    private String tokenId;

    private UserManager passwordLogic;

    /**
     * onCreate reads these same two keys back, so they must stay in step.
     */
    public static ModifyPasswordFragment newInstance(String accountName, String token) {
        ModifyPasswordFragment instance = new ModifyPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("tokenId", token);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Returns the trimmed text, or null after a toast and refocusing the field when only
     * whitespace was typed; for example "   " yields null, and callers stop on null.
     */
    private String checkNotEmpty(final EditText edit, final int errStrId) {
        String text = edit.getText().toString().trim();
        if (text.length() <= 0) {
            showShortToast(errStrId);
            focusAtEnd(edit);
            return null;
        }

        return text;
    }

    private static void focusAtEnd(EditText edit) {
        edit.requestFocus();
        edit.setSelection(edit.getText().length());
    }

    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (isAdded()) {
            dismissProgress();
            Request request = result.getRequest();
            switch (request.getId()) {
                case 2: {
                    if (result.getStatus() == 2) {
                        BaseResp baseResp = (BaseResp) result.getData();
                        // Success needs status 2 and a response code of 1; a null response or any
                        // other code or status falls through to the shared error handler below.
                        if (null != baseResp && 1 == baseResp.getCode()) {
                            // 首次登陆重置密码成功
                            showLongToast(R.string.reset_pwd_success);
                            // When no view holds focus there is no window token, and hiding the
                            // keyboard is skipped.
                            if (null != getActivity().getCurrentFocus()) {
                                UiUtil.hideSoftInput(getActivity(), getActivity().getCurrentFocus().getWindowToken());
                            }
                            finishWithResult(null);
                            // Returning here keeps the error handler from also running after a
                            // success.
                            return;
                        }
                    }

                    NetworkUtils2.handleErrorResult(getActivity(), result);
                    break;
                }
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        passwordLogic = new UserManager(getActivity());
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                UiUtil.hideSoftInput(getActivity(), v.getWindowToken());
                getActivity().onBackPressed();
                break;
            }

            case R.id.title_right_btn:
                // Each check below shows its own toast and returns, so only the first broken rule
                // is reported; for example a trimmed "abc" that passes the legal-string check
                // stops at the length rule.
                String newPwd = checkNotEmpty(newPwdEdit, R.string.modify_pwd_err_empty_new_pwd);
                if (newPwd != null) {
                    if (!NetworkUtils2.isLegalString(newPwd)) {
                        showShortToast(R.string.reset_pwd_unlegal_string);
                        return;
                    }
                    // Both bounds are inclusive and count chars of the trimmed text: lengths 6 and
                    // 32 pass, 5 and 33 fail.
                    if (newPwd.length() < 6 || newPwd.length() > 32) {
                        showShortToast(R.string.reset_pwd_err_legitimate);
                        return;
                    }

                    // Because the text was trimmed, only inner spaces can still be found here.
                    if (newPwd.contains(" ")) {
                        showShortToast(R.string.reset_pwd_err_contain_space);
                        return;
                    }

                    if (NetworkUtils2.containsSameChars(newPwd)) {
                        showShortToast(R.string.reset_pwd_err_contain_same_char);
                        return;
                    }

                    // [start] 验证常见密码
                    if (NetworkUtils2.isCommonPassword(newPwd)) {
                        showShortToast(R.string.reset_pwd_err_common_password);
                        return;
                    }
                    //[end] 验证常见密码

                    final String confirmPwd = checkNotEmpty(
                            confirmPwdEdit,
                            R.string.modify_pwd_err_empty_confirm_new_pwd);
                    if (confirmPwd != null) {
                        // The confirmation is compared only after the new password has passed
                        // every rule, and both sides are trimmed text.
                        if (!newPwd.equals(confirmPwd)) {
                            showShortToast(R.string.modify_pwd_err_new_pwd_not_equal);
                            focusAtEnd(confirmPwdEdit);
                            return;
                        }
                        // Both fields are read and trimmed again here; the progress message
                        // appears only when bindAccount returns true, and the answer arrives in
                        // onDelayedResult with request id 2.
                        if (passwordLogic.bindAccount(accountName, "", tokenId,  newPwdEdit.getText().toString().trim(),
                                confirmPwdEdit.getText().toString().trim(), new WeakResultCallback(this))) {
                            showProgressMessage(getString(R.string.reset_pwd_waiting));
                        }
                    }
                }

                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        accountName = bundle.getString("account_name");
        tokenId = bundle.getString("tokenId");
        // With either value missing there is nothing to submit with, so the screen closes itself;
        // the arguments bundle itself is expected to exist, as newInstance provides it.
        if(StringUtil.isEmpty(accountName) || StringUtil.isEmpty(tokenId)) {
            this.closeSelf();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modify_password, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.modify_first_login_pwd);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        // 设置新密码
        ClearableEditView newPwdview = (ClearableEditView) view.findViewById(R.id.new_pwd);
        newPwdEdit = newPwdview.getEditText();
        newPwdEdit.setHint(R.string.modify_pwd_hint_new_pwd);
        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 设置确认新密码
        ClearableEditView confirmNewPwdView = (ClearableEditView) view.findViewById(R.id.confirm_new_pwd);
        confirmPwdEdit = confirmNewPwdView.getEditText();
        confirmPwdEdit.setHint(R.string.modify_pwd_hint_confirm_new_pwd);
        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // This fragment is the click listener of both title buttons set up here, and onClick tells
        // them apart by view id.
        UiUtils.setupTitleRightImageButton(view, this,
                                           R.drawable.ic_ok);
    }

}
