/*
 * Gift-card code entry screen built on the single-text editor. The right title button, relabelled
 * to submit, checks the code and sends it with the user's account through
 * GroupRequestManager.updateInfo, and shows progress while it waits. The reply arrives in
 * onDelayedResult, which either shows a blocking dialog whose OK button closes the screen without
 * a result, or toasts a failure or server message. The dialog is kept in a field and dismissed
 * when the view is destroyed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.GroupRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class GiftCardEditorFragment extends BaseFragment {

	/** 确认对话框 */
	private AlertDialog dialog;

	/** 重载父类方法 */
	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		if (!isAdded())
			return;

		dismissProgress();

		final int status = result.getStatus();
		final Object object = result.getData();
		final BaseResp message = (BaseResp) object;

		// Only request id 1030 with status 2 and response code 1 takes the dialog path; every
		// other outcome falls through to the toasts below.
		switch (result.getRequest().getId()) {
			case 1030:
				// 赠卡
				if (2 == status && message != null) {
					final int code = message.getCode();
					if (code == 1) {
						showDialog(message.getMsg());
						return;
					}
				}
				break;
		}

		// A status other than 2 gets the network-failure toast; status 2 shows the server message
		// when it is non-empty, otherwise the generic failure toast.
		if (2 != status) {
			showShortToast(R.string.action_failed_check_network);
			return;
		}

		String msg = null;
		if (message != null) {
			msg = message.getMsg();
		}

		if (!StringUtil.isEmpty(msg)) {
			showShortToast(msg);
		} else {
			showShortToast(R.string.action_failed);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case cn.soldalix.mforce.R.id.title_left_btn:
			UiUtil.hideSoftInput(getActivity(), getView());
			getActivity().onBackPressed();
			break;
		case cn.soldalix.mforce.R.id.title_right_btn:
			final String text = getTrimmedInput();
			// Non-empty input under 10 characters is rejected, e.g. "12345" (length 5) toasts the
			// incomplete-code message. Empty input stops here only when a toast is configured.
			if (text.length() <= 0) {
				if (emptyToastResId > 0) {
					showShortToast(emptyToastResId);
					break;
				} else if (emptyToast != null) {
					showShortToast(emptyToast);
					break;
				}
			} else if (text.length() < 10) {
				// 赠卡码不完整
				showShortToast(getString(R.string.recharge_gift_card_err_un_complete));
				break;
			}
			// 赠卡
			UiUtil.hideSoftInput(getActivity(), getView());
			final GroupRequestManager groupRequestManager = new GroupRequestManager(getActivity());
			final UserInfo info = UserInfo.getInstance();
			final String account = UserManager.getUserAccount(getActivity(), info.getUserId());
			final boolean ret = groupRequestManager.updateInfo(account != null ? account : "",
					text, new WeakResultCallback(this));
			// The progress dialog appears only when the manager reports that the request was
			// started.
			if (ret) {
				showProgressMessage((CharSequence) getString(R.string.submitting));
			}
			break;
		}
	}

	public static GiftCardEditorFragment newGiftCardInstance(String title, String text,
			String emptyToast, String hint, int maxByteLength, boolean useByteLength) {
		GiftCardEditorFragment f = new GiftCardEditorFragment();

		Bundle args = new Bundle();
		// No resource-id key is stored, so emptyToastResId reads as 0 and only the toast string
		// can block empty input; lines is fixed at 1.
		args.putString("empty_text_toast", emptyToast);
		args.putString("hint_text", hint);
		args.putInt("lines", 1);
		args.putInt("maxByteLength", maxByteLength);
		args.putBoolean("byte_length", useByteLength);

		args.putString("title", title);
		args.putString("text", text);
		f.setArguments(args);

		return f;
	}

	/** 显示通知对话框 */
	private synchronized void showDialog(String message) {

		// The dialog is built once per view, so a later call shows the existing one with its first
		// message.
		if (dialog == null) {
			Activity activity = getActivity();
			dialog = UiUtils.createDialog(activity);
			dialog.setTitle(R.string.tip);
			dialog.setMessage(message);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					new OkDialogListener(this));
		}

		dialog.show();
	}

	/** 不带结果关闭 */
	void closeWithoutResult() {
		finishWithResult(null);
	}

	/** 重载父类 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setTitleRightButton(view, this).setText(R.string.submit);
	}

	/** 重载父类 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Clearing the field lets the next view build a new dialog for its own activity.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

}
