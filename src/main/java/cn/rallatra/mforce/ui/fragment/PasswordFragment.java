/*
 * First registration step: it reads a password and its confirmation, checks them, and pushes
 * PersonalInfoFragment with a copy of its arguments plus "password". It also handles a register
 * response by showing a locked tip dialog (dialog3) with the server message and posting an
 * AccountCreateTask for three seconds later, which reads passwordEdit and dialog3 directly.
 * isSelectable and YesClickListener share editConfirmed so leaving is asked about once.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.PimInfo;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.view.ClearableEditView;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class PasswordFragment extends RegisterBaseFragment implements
		View.OnClickListener, BooleanChecker {

	protected EditText passwordEdit;

	protected EditText confirmPasswordEdit;

	/**
	 * Package-private so AccountCreateTask can dismiss it; created lazily in showDialog and
	 * dismissed in onDestroyView.
	 */
	AlertDialog dialog3;
	private String message;
	/**
	 * False until Yes is pressed on the cancel prompt through YesClickListener; nothing here sets
	 * it back.
	 */
	boolean editConfirmed;
	private android.app.AlertDialog cancelDialog;

	private synchronized void showDialog() {
		if (this.dialog3 == null) {
			this.dialog3 = UiUtils.createDialog(getActivity());
			UiUtil.lockDialog(this.dialog3);
		}

		this.dialog3.setTitle(R.string.tip);
		this.dialog3.setMessage(this.message);
		this.dialog3.show();
	}

	@Override
	protected final void handleRegisterResponse(PimTokenResp response) {
		// pimInfo is used without a null check, so the response must carry one.
		PimInfo pimInfo = response.getPimInfo();
		String companyAccount = pimInfo.getCompanyAccount();
		String msg = response.getMsg();
		this.message = msg == null ? "" : msg;
		showDialog();
		
		Runnable task = new AccountCreateTask(this, pimInfo, response, companyAccount);

		final Handler handler = new Handler();
		handler.postDelayed(task, 3000L);
	}

	@Override
	protected final boolean onModifyPasswordRequired(String newPassword) {
		// Holds the account_name argument; Login receives it with newPassword, then this activity
		// finishes.
		String oldPassword = getArguments().getString("account_name");
		startActivity(Login.createAccountIntent(getActivity(),
				oldPassword, newPassword));
		getActivity().finish();
		return true;
	}

	@Override
	public final boolean isSelectable() {
		// Before confirmation the prompt is built once with Yes (button -1, positive) and No
		// (button -2, negative, no listener, so it only closes) and true is returned; after Yes
		// sets editConfirmed, false is returned.
		if (!editConfirmed) {
			if (cancelDialog == null) {
				cancelDialog = UiUtils.createDialog(getActivity());
				cancelDialog.setMessage(getString(R.string.cancel_edit_alert_content));
				cancelDialog.setButton(-1, getString(R.string.yes),
						new YesClickListener(this));
				cancelDialog.setButton(-2, getString(R.string.no), (DialogInterface.OnClickListener) null);
			}
			cancelDialog.show();
			return true;
		}
		return false;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId() ) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;

		case R.id.title_right_btn:
			EditText edit = this.passwordEdit;
			String password = edit.getText().toString().trim();
			String confirmPassword = this.confirmPasswordEdit.getText()
					.toString().trim();
			if (password != null) {
				// Checks run in order and the first failure shows its toast and stops: legal
				// characters, length 6 to 32, no space, not all one character, not a common
				// password, then equal to the confirmation. A 5-character password that passes the
				// first check fails on length.
				if (!NetworkUtils2.isLegalPassword(password)) {
					showShortToast(R.string.reset_pwd_unlegal_string);
					return;
				}
				if (password.length() < 6 || password.length() > 32) {
					showShortToast(R.string.reset_pwd_err_legitimate);
					return;
				}
				// The value was trimmed, so only inner spaces reach this check.
				if (password.contains(" ")) {
					showShortToast(R.string.reset_pwd_err_contain_space);
					return;
				}
				if (NetworkUtils2.isAllSameChar(password)) {
					showShortToast(R.string.reset_pwd_err_contain_same_char);
					return;
				}
				if (NetworkUtils2.isCommonPassword(password)) {
					showShortToast(R.string.reset_pwd_err_common_password);
					return;
				}
				if (!password.equals(confirmPassword)) {
					showShortToast(R.string.modify_pwd_err_new_pwd_not_equal);
					return;
				}
				UiUtil.hideSoftInput(getActivity(), getView());
				Bundle originalArgs = getArguments();
				// The copy keeps this fragment's own arguments free of the password; the next
				// fragment gets all of them plus "password".
				Bundle copiedArgs = new Bundle(originalArgs);
				copiedArgs.putString("password",
						password);
				PersonalInfoFragment nextFragment = PersonalInfoFragment
						.newFragment(copiedArgs);

				// The new fragment is added over this hidden one and put on the back stack, so
				// Back shows this fragment again with its fields as typed.
				getFragmentManager().beginTransaction()
						.add(R.id.content_frame, nextFragment).hide(this)
						.addToBackStack(null).commit();
				break;
			}

			break;
		}

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_set_other_info, container,
				false);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (dialog3 != null && dialog3.isShowing()) {
			dialog3.dismiss();
		}
	}

	@Override
	public final void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);

		UiUtils.setTextViewRes(contentView, R.string.register_set_pwd_title);
		UiUtils.setupTitleLeftBack(contentView, this).setText(R.string.cancel);
		UiUtils.setTitleRightButton(contentView, this).setText(
				R.string.register_set_other_info_action_next);

		ClearableEditView editView = (ClearableEditView) contentView
				.findViewById(R.id.password);
		passwordEdit = editView.getEditText();
		editView = (ClearableEditView) contentView
				.findViewById(R.id.confirm_password);
		confirmPasswordEdit = editView.getEditText();
		passwordEdit.setHint(R.string.register_set_pwd_hint_password);
		confirmPasswordEdit.setHint(R.string.register_set_pwd_hint_comfirm);

		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		((View) passwordEdit.getParent()).requestFocus();

		Runnable task = new PasswordKeyboardTask(this);

		passwordEdit.postDelayed(task, 50L);
		ViewGroup titleBar = (ViewGroup) contentView.findViewById(R.id.title_bar);
		UiUtils.addIndexBar(getActivity(), titleBar, 0, 4);
	}
}
