/*
 * Collects one account string, checks its format according to an input type, and returns it to the
 * caller as the "text" extra of a result Intent. The factory methods put title, text, type, hint
 * and check_mobile into the arguments bundle. onActivityCreated reads them into fields and sets up
 * the editor, and submit depends on those fields being set. When checkMobile is on, submit only
 * starts a server query. The trimmed input is returned later from onDelayedResult, and only when
 * the reply code is 1.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.RelationResp;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class AccountInputFragment extends BaseFragment {
    /**
     * Label shown as the title and inserted into the empty-input toast; it falls back to the
     * default account title resource.
     */
    protected String title2;
    protected String hintText;
    /**
     * Selects validation, keyboard, max length and default hint; stays 0 when no "type" argument
     * is given.
     */
    protected int inputType;
    /**
     * Set to true unless the arguments explicitly say otherwise.
     */
    private boolean checkMobile;
    
    /**
     * Only "text" is set, so the fragment runs with the default title and hint, inputType 0 and
     * the server check enabled.
     */
    public static AccountInputFragment newInstance(String text) {
        Bundle state = new Bundle();
        state.putString("text", text);
        AccountInputFragment f = new AccountInputFragment();
        f.setArguments(state);
        return f;
    }

    /**
     * A null title or hint is left out of the bundle, so onActivityCreated falls back to the
     * resource defaults.
     */
    public static AccountInputFragment newInstanceWithOptions(String title,
            String text, int type, String hint, boolean checkMobile) {
        Bundle state = new Bundle();
        state.putString("text", text);
        if (title != null) {
            state.putString("title", title);
        }
        state.putInt("type", type);
        if (hint != null) {
            state.putString("hint_text", hint);
        }
        state.putBoolean("check_mobile", checkMobile);
        AccountInputFragment f = new AccountInputFragment();
        f.setArguments(state);
        return f;
    }

    @Override
    protected void submit() {
        String account = getTrimmedInput();
        if (account.length() <= 0) {
            showShortToast(getString(R.string.edit_login_account_err_empty, title2));
            return;
        } else {
            // Type 1 needs exactly 11 characters, type 2 needs a valid email, and type 3 skips the
            // format check. Any other type, including the default 0, applies the 11-character rule
            // when isPhoneNumber accepts the input and the email check otherwise. For example, a
            // 10-character input that isPhoneNumber accepts fails with the mobile-number toast.
            if (1 == inputType) {
                if (account.length() != 11) {
                    showShortToast(R.string.edit_login_account_err_invalid_mobile_num);
                    return;
                }
            } else if (2 == inputType) {
                if (!NetworkUtils2.isValidEmail(account)) {
                    showShortToast(R.string.edit_login_account_err_invalid_email_addr);
                    return;
                }
            } else if (3 != inputType) {
                if (NetworkUtils2.isPhoneNumber(account)) {
                    if (account.length() < 11 || account.length() > 11) {
                        showShortToast(R.string.edit_login_account_err_invalid_mobile_num);
                        return;
                    }
                } else {
                    if (!NetworkUtils2.isValidEmail(account)) {
                        showShortToast(R.string.edit_login_account_err_invalid_email_addr);
                        return;
                    }
                }
            }
        }
        
        if (checkMobile) {
            // verify the account on the server before returning it
            if (checkAccountExists(account)) {
                showProgressMessage(getString(R.string.edit_login_account_verifying));
            }
        } else {
            Intent data = new Intent();
            data.putExtra("text", getTrimmedInput());
            finishWithResult(data);
        }
    }

    /**
     * Returns queryRelated's boolean, which tells submit whether a request is pending; the query
     * pairs the current user's id with the typed account.
     */
    protected boolean checkAccountExists(String text) {
        UserManager um = new UserManager(getActivity());
        return um.queryRelated(UserInfo.getInstance().getUserId(), text,
                new WeakResultCallback(this));
    }

    @Override
    protected void onDelayedResult(Result r) {
        super.onDelayedResult(r);
        // The reply can arrive after the fragment has been detached, and getString or
        // finishWithResult would then fail, so nothing is done in that case.
        if (isAdded()) {
            dismissProgress();

            switch (r.getRequest().getId()) {
            case 5:
                RelationResp relationResp = (RelationResp) r.getData();
                // A missing response keeps ret at -1 and msg at null, so it is treated as a
                // failure and shows the generic verify-failed text.
                int ret = -1;
                String msg = null;
                if (relationResp != null) {
                    ret = relationResp.getCode();
                    msg = relationResp.getMsg();
                }
                if (ret == 1) {
                    Intent data = new Intent();
                    // The input is read again at reply time, so any edits made while waiting are
                    // what gets returned.
                    data.putExtra("text", getTrimmedInput());
                    finishWithResult(data);
                } else {
                    showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.edit_login_account_verify_failed) : msg);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        
        final Bundle args = getArguments();
        final View root = getView();
        if (args != null && args.containsKey("title")) {
            title2 = args.getString("title");
        } else {
            title2 = getString(R.string.edit_login_account_title);
        }

        
        // The server check is enabled when the arguments are missing or have no check_mobile key.
        if (args != null && args.containsKey("check_mobile")) {
            checkMobile = args.getBoolean("check_mobile", true);
        } else {
            checkMobile = true;
        }
        
        UiUtils.setTitleTextOf(root, title2);

        if (args != null && args.containsKey("type")) {
            inputType = args.getInt("type", 0);
        }

        final EditText et = getEditText();
        // Type 1 gets a phone keyboard, an 11-character limit and phone input setup; type 3 gets a
        // phone keyboard limited to 128; every other type keeps the default keyboard with a limit
        // of 64.
        if (1 == inputType) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            getEditor().setMaxLength(11);
            NetworkUtils2.setupPhoneInput(et);
        } else if (3 == inputType) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            getEditor().setMaxLength(128);
        } else {
            getEditor().setMaxLength(64);
        }
        
        // An explicit hint wins; otherwise the hint is picked by inputType, and types other than 1
        // and 2 get the combined hint.
        if (args != null && args.containsKey("hint_text")) {
            hintText = args.getString("hint_text");
        } else {
            if (1 == inputType) {
                hintText = getString(R.string.edit_login_account_hint_mobile_num);
            } else if (2 ==  inputType) {
                hintText = getString(R.string.edit_login_account_hint_email);
            } else{
                hintText = getString(R.string.edit_login_account_hint_both);
            }
        }
        
        // The chosen hint text is wrapped in the hint_input_what format before it is shown.
        getEditText().setHint(getString(R.string.hint_input_what, hintText));
    }
}
