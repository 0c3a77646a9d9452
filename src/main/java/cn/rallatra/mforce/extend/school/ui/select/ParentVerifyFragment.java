/*
 * Account-input screen that checks an entered account with the server before returning it.
 * checkAccountExists starts a related-account request for the current user, and the reply is
 * handled in onDelayedResult. Code 1 finishes either with the trimmed input or, once the user
 * confirms a dialog, with the found account's JSON. Code 10008 reports an existing login account,
 * and any other code reports failure. The confirmation dialog is built once, kept in existDialog
 * and dismissed when the view is destroyed.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.fragment.AccountInputFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class ParentVerifyFragment extends AccountInputFragment {

	private AlertDialog existDialog;

	/**
	 * Title and hint are put only when non-null, so an absent one leaves its key out instead of
	 * storing null; count goes under "type" and isPhone under "check_mobile".
	 */
	public static ParentVerifyFragment newInstance(String title, String text,
			int count, String hint, boolean isPhone) {
		Bundle args = new Bundle();
		args.putString("text", text);
		if (title != null) {
			args.putString("title", title);
		}
		args.putInt("type", count);
		if (hint != null) {
			args.putString("hint_text", hint);
		}
		args.putBoolean("check_mobile", isPhone);
		ParentVerifyFragment fragment = new ParentVerifyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.findTitleRightButton(view).setText(R.string.submit);
	}

	@Override
	protected boolean checkAccountExists(String text) {
		UserManager manager = new UserManager(getActivity());
		String userId = UserInfo.getInstance().getUserId();
		return manager.requestRelated(userId, text,
				new WeakResultCallback(this));
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// A reply can arrive after the fragment is detached, and getString or getActivity would
		// then fail, so the reply is dropped.
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		switch (result.getRequest().getId()) {
		case 13:
			String jsonString = null;
			// The -1 start means a null response falls to the verify-failed toast, and jsonString
			// stays null when there is no PIM info, which leads to the plain-input branch.
			int code = -1;
			PimInfoResponse resp = (PimInfoResponse) result.getData();
			if (null != resp) {
				code = resp.getCode();
				UserSyncData pimInfo = resp.getPimInfo();
				if (null != pimInfo) {
					jsonString = pimInfo.toJson();
				}
			}
			if (1 == code) {
				Intent data = new Intent();
				// No account data came back, so the typed input is returned directly with no
				// confirmation.
				if (StringUtil.isEmpty(jsonString)) {
					data.putExtra("text", getTrimmedInput());
					finishWithResult(data);
				} else {
					// the account already exists: confirm before returning its data
					data.putExtra("json_string", jsonString);
					// The dialog and its cancel button are built only once and reused on later
					// replies.
					if (null == existDialog) {
						existDialog = UiUtils.createDialog(getActivity());
						existDialog.setCanceledOnTouchOutside(false);
						existDialog.setMessage(getString(R.string.add_student_parent_existed));
						existDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								getString(R.string.cancel), (DialogInterface.OnClickListener) null);
					}
					// The positive button is set again on every reply so that it carries the
					// newest data Intent; the isShowing check keeps show from being called on a
					// visible dialog.
					existDialog.setButton(AlertDialog.BUTTON_POSITIVE,
							getString(R.string.ok),
							new ExistConfirmClickListener(this, data));
					if (!existDialog.isShowing()) {
						existDialog.show();
					}
				}
			}
			else if (10008 == code) {
				// title2 fills the format argument of the error string.
				showShortToast(getString(
						R.string.edit_login_account_err_existed, title2));
			} else {
				showShortToast(getString(R.string.edit_login_account_verify_failed));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the dialog from outliving the view it was shown over.
		if (null != existDialog && existDialog.isShowing()) {
			existDialog.dismiss();
		}
	}
}
