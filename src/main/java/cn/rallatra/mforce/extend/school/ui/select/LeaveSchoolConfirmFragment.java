/*
 * Collects a voucher code and submits it through ContactRequestManager. A successful reply for
 * request 2051 opens the pick-up card screen with the returned parent info and closes this
 * fragment. The student, app, message and person ids are copied from the launching intent in
 * newInstance, read back in onActivityCreated, and then passed on to that screen. Subclasses can
 * change the layout and input setup and use the onArgumentsReady hook.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.ui.PickUpCard;
import cn.rallatra.mforce.logic.ContactRequestManager;
import cn.rallatra.mforce.logic.transport.data.ParentInfo;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class LeaveSchoolConfirmFragment extends ProgressDialogFragment
		implements View.OnClickListener {

	private CountEditTextView codeInput;

	private String studentId;

	private String appId;

	private String msgId;
	
	private String personId;

	/**
	 * The intent must carry extras, because getExtras is dereferenced directly. A missing key
	 * stores a null string, which onActivityCreated then reads back as null.
	 */
	public static LeaveSchoolConfirmFragment newInstance(Intent intent) {
		Bundle bundle = new Bundle();
		Bundle args = intent.getExtras();
		bundle.putString("student_id", args.getString("student_id"));
		bundle.putString("app_id", args.getString("app_id"));
		bundle.putString("msg_id", args.getString("msg_id"));
		bundle.putString("person_id", args.getString("person_id"));
		LeaveSchoolConfirmFragment fragment = new LeaveSchoolConfirmFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	protected int getLayoutResId() {
		return R.layout.confirm_leave_school_teacher;
	}

	protected void bindViews(View view) {
		this.codeInput = (CountEditTextView) view.findViewById(R.id.edit);
		this.codeInput
				.setHint(this.getString(R.string.please_enter_the_voucher_code));
		this.codeInput.setMaxLengthNoFilter(100);
	}

	protected final String getStudentId() {
		return studentId;
	}

	protected final String getAppId() {
		return appId;
	}

	protected final String getMsgId() {
		return msgId;
	}

	protected final String getPersonId() {
		return personId;
	}

	/**
	 * Runs at the end of onActivityCreated, after every id present in the arguments has been
	 * copied into its field.
	 */
	protected void onArgumentsReady() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only keys present in the arguments are copied, so a field whose key is absent stays
		// null.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey("student_id")) {
				this.studentId = bundle.getString("student_id");
			}
			if (bundle.containsKey("app_id")) {
				this.appId = bundle.getString("app_id");
			}
			if (bundle.containsKey("msg_id")) {
				this.msgId = bundle.getString("msg_id");
			}
			if (bundle.containsKey("person_id")) {
				this.personId = bundle.getString("person_id");
			}
		}
		onArgumentsReady();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			UiUtil.hideSoftInput(getActivity(), codeInput);
			getActivity().onBackPressed();
			break;

		case R.id.title_right_btn:
			String code = codeInput.getEditText().getText().toString();
			// An empty code only shows a toast, and no request is sent.
			if (StringUtil.isEmpty(code)) {
				this.showShortToast(this.getString(R.string.code_error_msg));
			} else {
				ContactRequestManager manager = new ContactRequestManager(
						getActivity());
				// The callback holds this fragment weakly. Progress is shown only when removeById
				// returns true, and the reply arrives later in onDelayedResult.
				if (manager.removeById(code, new WeakResultCallback(this))) {
					showProgressMessage(this.getString(R.string.submitting_data));
				}
			}
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(this.getLayoutResId(), container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UiUtil.hideSoftInput(getActivity(), codeInput);
	}

	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// A reply that arrives after the fragment has been removed is dropped, so no view or
		// activity is touched.
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		switch (result.getRequest().getId()) {
		case 2051: {
			// Success needs status 2, then a response code of 1, then a non-null parent info. A
			// null parent info shows a generic failure toast, and every other case shows the
			// request error.
			if (result.getStatus() == 2) {
				ParentInfoResp params = (ParentInfoResp) result.getData();
				if (params != null && 1 == params.getCode()) {
					ParentInfo parentInfo = params.getParentInfo();
					if (parentInfo != null) {
						// A parent type of 13 maps to card type 0 and any other type maps to 1;
						// for example, type 5 gives 1.
						int cardType = 13 == parentInfo.getType() ? 0 : 1;
						Intent intent = PickUpCard.createFullIntent(
								getActivity(), studentId, msgId, appId, cardType,
								personId, parentInfo);
						
						startActivity(intent);
						closeSelf();
						
					} else {
						showShortToast(R.string.action_failed);
					}
				} else {
					NetworkUtils2.showRequestError(getActivity(), result);
				}
			} else {
				NetworkUtils2.showRequestError(getActivity(), result);
			}
		}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setTitleTextOf(view, getString(R.string.confirm_to_leave_school));
		UiUtils.setupTitleLeftBack(view, this).setText(getString(R.string.back));
		UiUtils.setTitleRightButton(view, this).setText(getString(R.string.confirm));
		bindViews(view);
	}
}
