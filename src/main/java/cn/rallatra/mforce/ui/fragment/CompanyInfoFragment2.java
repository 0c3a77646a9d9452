/*
 * Company-info step of registration: it checks the short name, uses it as the full name when that
 * is blank, and calls registerAccount with the account name, verify code, password, name and
 * avatar carried in its arguments. The reply arrives in handleRegisterResponse, which shows a
 * locked tip dialog with the server message and posts a DelayedResultTask for three seconds later.
 * That task calls onCompanyCreated, which either opens AccountInitialization for the first type
 * "1" user or falls back to a token login. Both paths dismiss the shared dialog2, and
 * onDestroyView dismisses it too.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.PimInfo;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.logic.transport.data.PinyinUserInfo;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.MaxWidthInputFilter;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.Iterator;
import java.util.List;

public class CompanyInfoFragment2 extends RegisterBaseFragment implements View.OnClickListener {

	protected EditText shortNameEdit;

	private EditText fullNameEdit;

	/**
	 * Server message carried from handleRegisterResponse into showDialog; a null message is stored
	 * as an empty string.
	 */
	private String message;

	private AlertDialog dialog2;
	
	private void dismissDialog() {
		if (this.dialog2 != null && this.dialog2.isShowing()) {
			this.dialog2.dismiss();
		}
	}
	
	/**
	 * The dialog is built and locked only on the first call, then reused with the current message
	 * each time.
	 */
	private synchronized void showDialog() {
		if (dialog2 == null) {
			this.dialog2 = UiUtils.createDialog(getActivity());
			UiUtil.lockDialog(dialog2);
		}
		this.dialog2.setTitle(R.string.tip);
		this.dialog2.setMessage(this.message);
		this.dialog2.show();
	}
	
	/**
	 * Passed as the last argument of registerAccount; returns 0 here, and being protected and not
	 * final a subclass can supply another value.
	 */
	protected int registerBindReceiver() {
		return 0;
	}
	
	@Override
	protected final void handleRegisterResponse(PimTokenResp response) {
		String msg = response.getMsg();
		this.message = ((msg == null) ? "" : msg);

		showDialog();

		Runnable task = new DelayedResultTask(this, response);

		// A Handler built this way posts to the calling thread's looper, so the task runs on that
		// thread after 3000 ms; DelayedResultTask checks isAdded before acting.
		final Handler handler = new Handler();
		handler.postDelayed(task, 3000L);
	}

	@Override
	protected final boolean onModifyPasswordRequired(String newPassword) {
		// Opens Login with the account_name argument and the new password, then finishes this
		// activity.
		String accountName = getArguments().getString("account_name");
		startActivity(Login.createAccountIntent(getActivity(), accountName, newPassword));
		getActivity().finish();
		return true;
	}

	protected final void onCompanyCreated(PimTokenResp response) {
		PimInfo pimInfo = response.getPimInfo();
		String companyAccount = pimInfo.getCompanyAccount();
		Bundle args = getArguments();
		String accountName = args.getString("account_name");
		String password = args.getString("password");
		List<PinyinUserInfo> users = pimInfo.getUsers();
		PinyinUserInfo pui = null;
		// Pick the first user entry whose type is "1"
		if ((users != null) && (!users.isEmpty())) {
			// For users [null, type "0", type "1"] the null is skipped, the "0" entry fails the
			// match and the third is taken; if none matches, pui stays null and the token login
			// below is used.
			Iterator<PinyinUserInfo> userIterator = users.iterator();
			while (userIterator.hasNext()) {
				PinyinUserInfo candidate = userIterator.next();
				if (candidate == null) {
					continue;
				}
				String type = candidate.getType();
				if (String.valueOf(1).equals(type)) {
					pui = candidate;
					break;
				}
			}
		}
		Long userId = null;
		if (pui != null) {
			userId = pui.getUserId();
			Long organizationId = pui.getCompanyId();
			String token = response.getTokenId();
			// All three values must be present; if any is missing the code drops to the token
			// login, reusing userId if the chosen user had one.
			if ((userId != null) && (organizationId != null) && (!StringUtil.isEmpty(token))) {
				Intent intent = AccountInitialization
						.createIntentWithAccount(getActivity(),
								accountName,
								password,
								String.valueOf(userId),
								String.valueOf(organizationId),
								token,
								String.valueOf(pui.getOrgId()),
								"2");
				startActivity(intent);
				// Dismissed before the activity finishes so the dialog is not left on a closing
				// window.
				dismissDialog();

				Activity activity = getActivity();
				MFBaseActivity.sendFinishBroadcast(activity);
				activity.finish();
				return;
			}
		}
		// uid is null when no type "1" user was found or that user had no id.
		String uid = userId != null ? String.valueOf(userId) : null;
		// Runs only when no login is in progress; onLoginFailed(null) follows when loginWithToken
		// returns false.
		if ((!isLoggingIn()) && (!loginWithToken(companyAccount, accountName, password, uid))) {
			onLoginFailed(null);
		}
		dismissDialog();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_btn:
				getActivity().onBackPressed();
				break;
			case R.id.title_right_btn:
				EditText edit = this.shortNameEdit;
				String shortName = edit.getText().toString().trim();
				// Empty short name: a toast shows, caret and focus go to the field, and shortName
				// is nulled so nothing below runs.
				if (shortName.length() <= 0) {
					showShortToast(R.string.register_set_company_info_err_empty_shortname);
					edit.setSelection(edit.getText().length());
					edit.requestFocus();
					edit.requestFocusFromTouch();
					shortName = null;
				}
				if (shortName != null) {
					if (!NetworkUtils2.isDigitLetterOrChinese(shortName)) {
						showShortToast(R.string.register_err_only_digit_letter_chinese);
						return;
					}
					String fullName = this.fullNameEdit.getText().toString().trim();
					// A blank full name is replaced by the short name, so short name "Acme" with
					// an empty full name registers "Acme" for both.
					if (StringUtil.isEmpty(fullName)) {
						fullName = shortName;
					}
					Bundle args = getArguments();
					String accountName = args.getString("account_name");
					String verifyCode  = args.getString("verify_code");
					String password = args.getString("password");
					String realName = args.getString("name");
					String iconUrl = args.getString("avatar");
					// Keyboard is hidden before the request; the result comes back through
					// handleRegisterResponse.
					UiUtil.hideSoftInput(getActivity(), getView());
					registerAccount(accountName, verifyCode, password, realName, iconUrl, fullName, shortName, null, "2", registerBindReceiver());
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_set_company_info, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (this.dialog2 != null && this.dialog2.isShowing()) {
			this.dialog2.dismiss();
		}
	}
	
	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		UiUtils.setTextViewRes(contentView, R.string.register_set_company_info_company_info_label);
		UiUtils.setupTitleLeftBack(contentView, this).setText(R.string.cancel);
		UiUtils.setTitleRightButton(contentView, this).setText(R.string.register_set_other_info_action_next);
		View shortNameView = contentView.findViewById(R.id.short_name);
		this.shortNameEdit = ((EditText) shortNameView.findViewById(R.id.text));
		MaxWidthInputFilter maxWidthFilter = new MaxWidthInputFilter(getActivity());
		// Limit of 12 width units as measured by MaxWidthInputFilter; the full name gets 120 units
		// and a warning text, the short name no warning.
		maxWidthFilter.setMaxWidth(24 / 2);
		shortNameEdit.setFilters(new InputFilter[] { maxWidthFilter });
		shortNameEdit.setHint(R.string.register_set_company_info_hint_shortname);
		View fullNameView = contentView.findViewById(R.id.full_name);
		this.fullNameEdit = ((EditText) fullNameView.findViewById(R.id.text));
		MaxWidthInputFilter fullNameFilter = new MaxWidthInputFilter(getActivity());
		fullNameFilter.setMaxWidth(240 / 2);
		fullNameFilter.setWarningText(getString(R.string.register_err_fullname_over_limit));
		fullNameEdit.setFilters(new InputFilter[] { fullNameFilter });
		fullNameEdit.setHint(R.string.register_set_company_info_hint_fullname);
		// Focus is set now, but the keyboard is opened by ShortNameKeyboardTask 50 ms later.
		shortNameView.requestFocus();
		Runnable keyboardTask = new ShortNameKeyboardTask(this);

		shortNameEdit.postDelayed(keyboardTask, 50L);
		ViewGroup titleBar = (ViewGroup) contentView.findViewById(R.id.title_bar);
		UiUtils.addIndexBar(getActivity(), titleBar, 1, 4);
	}
}
