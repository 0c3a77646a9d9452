/*
 * Name editor that sends the trimmed text to the server through ContactManager instead of
 * returning it directly; the "full_name" and "short_name" flags from the arguments choose between
 * sendContactSingle and sendShortName. When the reply for request id 770 has status 2 and code 1,
 * it toasts success and calls the base submit to return the text and title. Other replies for that
 * id go to NetworkUtils2.showResultError. The text save button is hidden and replaced with an
 * image button.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class NameEditorFragment extends BaseFragment {
	
	private boolean shortName;
	private boolean fullName;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle bundle = getArguments();
		// Both flags default to false when their keys are absent.
		shortName = bundle.getBoolean("short_name", false);
		fullName = bundle.getBoolean("full_name", false);
	}

	@Override
	public final void onClick(View v) {

		switch (v.getId()) {
		case cn.soldalix.mforce.R.id.title_left_btn:
			UiUtil.hideSoftInput(getActivity(), getView());
			getActivity().onBackPressed();
			break;
		case cn.soldalix.mforce.R.id.title_right_btn:
			String s = getTrimmedInput();

			// Empty input stops here only when a toast resource id or string is set; otherwise the
			// empty string goes on to be sent.
			if (s.length() <= 0) {

				if (emptyToastResId > 0) {
					showShortToast(emptyToastResId);
					break;
				} else if (emptyToast != null) {
					showShortToast(emptyToast);
					break;
				}

			}

			UiUtil.hideSoftInput(getActivity(), getView());
			// fullName is tested first, so with both flags true only sendContactSingle runs; with
			// neither flag set, the keyboard hides and nothing is sent.
			if(fullName){
				final ContactManager manager = new ContactManager(getActivity());
				final UserInfo info = UserInfo.getInstance();
				final String account = UserManager.getUserAccount(getActivity(), info.getUserId());
				final boolean ret = manager.sendContactSingle(account != null ? account : "", s, new WeakResultCallback(this));
				if (ret) {
					showProgressMessage((CharSequence) getString(R.string.submitting_data));
				}
			} else if(shortName){
				final ContactManager manager = new ContactManager(getActivity());
				final UserInfo info = UserInfo.getInstance();
				final String account = UserManager.getUserAccount(getActivity(), info.getUserId());
				final boolean ret = manager.sendShortName(account != null ? account : "", s, new WeakResultCallback(this));
				if (ret) {
					showProgressMessage((CharSequence) getString(R.string.submitting_data));
				}
			}
			

			break;
		}
	}

	/**
	 * No "hint_text" is stored, so the hint is built from the title.
	 */
	public static NameEditorFragment newNameInstance(String title, String text, int emptyTextToastResId, String emptyToast, int lines, int maxByteLength, boolean is_shortname, boolean is_fullname, boolean useByteLength) {
		
		final NameEditorFragment f = new NameEditorFragment();

		final Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("text", text);
		f.setArguments(bundle);
		
		final Bundle args = f.getArguments();
		args.putInt("empty_text_toast_res_id", emptyTextToastResId);
		args.putString("empty_text_toast", emptyToast);
		args.putInt("lines", lines);
		args.putInt("maxByteLength", maxByteLength);
		args.putBoolean("short_name", is_shortname);
		args.putBoolean("full_name", is_fullname);
		args.putBoolean("byte_length", useByteLength);
		
		return f;
	}

	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		if (!isAdded())
			return;

		dismissProgress();

		// Results for other request ids only dismiss the progress dialog.
		switch (result.getRequest().getId()) {
			case 770:
				final int status = result.getStatus();
				if (2 == status) {
					final Object object = result.getData();
					final BaseResp message = (BaseResp) object;
					if (message != null) {
						final int code = message.getCode();
						if (code == 1) {
							showShortToast(R.string.action_successful);
							// submit reads the editor again, so the returned text is whatever is
							// in the field when the reply arrives.
							submit();
							break;
						}
					}
				}

				NetworkUtils2.showResultError(getActivity(), result);
				break;
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UiUtils.findTitleRightButton(view).setVisibility(View.GONE);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
	}

}
