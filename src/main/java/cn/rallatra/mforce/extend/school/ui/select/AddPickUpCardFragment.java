/*
 * Lets the current user authorize a temporary pick-up person for a student. Name and mobile come
 * back from editor activities under request codes 3030 and 3031, both dates from one inline picker
 * whose target is held in pendingPicker, and an optional avatar URL from the icon editor. Submit
 * checks the fields, fills a PickUpPersonInfo inside a ParentInfoResp and sends it through
 * ContactRequestManager. A successful reply to request 2050 carries an authorization code, and a
 * confirm dialog offers to text that code to the entered mobile through ConfirmClickListener,
 * which then finishes with result code 1.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.ui.view.SoftKeyboardListener;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;
import cn.rallatra.mforce.logic.transport.data.PickUpPersonInfo;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconCallback;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.picker.DatePickerBase;
import cn.rallatra.mforce.widget.common.picker.PickerListener;
import cn.soldalix.mforce.R;

import java.util.Date;

public final class AddPickUpCardFragment extends ProgressDialogFragment implements
		View.OnClickListener, SoftKeyboardListener, EditIconCallback, PickerListener {
	/**
	 * Static, so it is shared by every instance. A date item click sets it to 3032 for the start
	 * or 3033 for the end just before showing the picker, and onOk reads it.
	 */
	private static int pendingPicker;
	private EditIconView iconEditor;
	private ContactIcon contactIcon;
	private AlertDialog authorizeDialog;
	private TextView nameView, startTimeView, endTimeView, authorizeNameView;
	/**
	 * Package-private so ConfirmClickListener can read the number that the code is texted to.
	 */
	TextView mobileView;
	private Date startTime, endTime;
	DatePickerBase datePicker;
	/**
	 * avatarUrl is set only by a successful icon change and sent only when non-empty; studentId
	 * comes from the arguments.
	 */
	private String avatarUrl, studentId;

	public final void onViewCreated(View view, Bundle saved) {
		super.onViewCreated(view, saved);
		UiUtils.setTitleTextOf(view, getString(R.string.add_pick_up_card_title));
		UiUtils.setupTitleLeftBack(view, this).setText(getString(R.string.back));
		UiUtils.setTitleRightButton(view, this).setText(getString(R.string.submit));

		iconEditor = (EditIconView) view.findViewById(R.id.user_icon);
		contactIcon = (ContactIcon) view.findViewById(R.id.icon);
		view.findViewById(R.id.name_item).setOnClickListener(this);
		view.findViewById(R.id.mobile_item).setOnClickListener(this);
		view.findViewById(R.id.start_time_item).setOnClickListener(this);
		view.findViewById(R.id.end_time_item).setOnClickListener(this);

		nameView = (TextView) view.findViewById(R.id.name);
		mobileView = (TextView) view.findViewById(R.id.mobile);
		startTimeView = (TextView) view.findViewById(R.id.start_time);
		endTimeView = (TextView) view.findViewById(R.id.end_time);
		authorizeNameView = (TextView) view.findViewById(R.id.authorize_name);

		datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
	}

	/**
	 * Copies only the student_id extra. The intent must carry extras, since getExtras returns null
	 * otherwise and the next line throws.
	 */
	public static AddPickUpCardFragment newInstance(Intent intent) {
		final Bundle extras = intent.getExtras();
		final AddPickUpCardFragment fragment = new AddPickUpCardFragment();
		final Bundle args = new Bundle();
		args.putString("student_id", extras.getString("student_id"));
		fragment.setArguments(args);
		return fragment;
	}

	// Returns result code 1 to the caller and closes the screen.
	void finishWithResultCode() {
		Intent intent = new Intent();
		Bundle d = new Bundle();
		d.putInt("result_code", 1);
		intent.putExtras(d);
		finishWithResult(intent);
	}

	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("student_id")) {
			studentId = arguments.getString("student_id");
		}

		// Both dates start at the current time. endTime is created after startTime, so the
		// end-before-start check passes until the user picks a date.
		startTime = new Date();
		endTime = new Date();

		contactIcon.setImageResource(R.drawable.ic_person);
		// This fragment is passed as both callback arguments of the icon editor.
		iconEditor.init(UserInfo.getInstance().getUserId(), this, this);

		final ContactRecord contact = ContactRecord.findByUserId(getActivity(), UserInfo
				.getInstance().getUserId());
		if (contact != null) {
			final String name = contact.getName();
			authorizeNameView.setText(name != null ? name : "");
		}

		datePicker.setListener(this);

		final String startDate = TimeFormatUtil.formatChineseMonthDay(startTime);
		startTimeView.setText(startDate != null ? startDate : "");
		final String endDate = TimeFormatUtil.formatChineseMonthDay(endTime);
		endTimeView.setText(endDate != null ? endDate : "");
	}

	/**
	 * Only OK results are handled, and the name and mobile cases assume a data intent is present.
	 * Codes 4097 to 4099 are passed to the icon editor.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3030:
				final String name = data.getStringExtra("text");
				nameView.setText(name != null ? name : "");
				break;
			case 3031:
				final String mobile = data.getStringExtra("text");
				mobileView.setText(mobile != null ? mobile : "");
				break;
			case 4097:
			case 4098:
			case 4099:
				iconEditor.handleActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		case R.id.name_item:
			startActivityForResult(OrganizationManagementEditor.newToastIntent(getActivity(),
					getString(R.string.pick_up_person_name), nameView.getText().toString(),
					R.string.pick_up_person_name_empty),
					3030);
			break;
		case R.id.mobile_item:
			startActivityForResult(
					EditLoginAccount.createMobileIntent(getActivity(),
							getString(R.string.pick_up_person_mobile), mobileView.getText()
									.toString(), getString(R.string.pick_up_person_mobile), false),
					3031);
			break;
		case R.id.start_time_item:
			// The date picker is shared between both dates, so the target is recorded before the
			// picker opens on the current value of that date.
			pendingPicker = 3032;
			datePicker.setVisibility(View.VISIBLE);
			datePicker.setDate(startTime);
			UiUtils.requestFocusInScrollView(view);
			break;
		case R.id.end_time_item:
			pendingPicker = 3033;
			datePicker.setVisibility(View.VISIBLE);
			datePicker.setDate(endTime);
			UiUtils.requestFocusInScrollView(view);
			break;
		case R.id.title_right_btn:
			// Checks run in the order name, mobile, start, end, then ordering. The first failure
			// shows its hint and stops the submit.
			final String personName = nameView.getText().toString();
			if (StringUtil.isEmpty(personName)) {
				showShortToast(getString(R.string.hint_input_what,
						getString(R.string.pick_up_person_name)));
				break;
			}

			final String mobile = mobileView.getText().toString();
			if (StringUtil.isEmpty(mobile)) {
				showShortToast(getString(R.string.hint_input_what,
						getString(R.string.pick_up_person_mobile)));
				break;
			}

			if (startTime == null) {
				showShortToast(getString(R.string.hint_input_what,
						getString(R.string.authorize_pick_up_start_time)));
				break;
			}

			if (endTime == null) {
				showShortToast(getString(R.string.hint_input_what,
						getString(R.string.authorize_pick_up_end_time)));
				break;
			}

			// Equal start and end times pass; only an end strictly earlier than the start is
			// rejected.
			if (endTime.before(startTime)) {
				showShortToast(R.string.end_time_passed_start_time);
				break;
			}

			final ParentInfoResp request = new ParentInfoResp();
			final PickUpPersonInfo info = new PickUpPersonInfo();
			info.setName(personName);
			info.setMobile(mobile);
			info.setRelation(getString(R.string.temporary_pick_up_person));
			info.setStartDate(TimeFormatUtil.formatFullTime(startTime));
			info.setEndDate(TimeFormatUtil.formatFullTime(endTime));
			// The entruster name comes from the current user's contact record, when one exists.
			final ContactRecord entruster = ContactRecord.findByUserId(getActivity(),
					UserInfo.getInstance().getUserId());
			if (entruster != null) {
				info.setEntruster(entruster.getName());
			}
			// The current user is sent as the parent, and the student id from the arguments as the
			// user.
			info.setParentId(UserInfo.getInstance().getUserId());
			info.setUserId(studentId);
			if (!StringUtil.isEmpty(avatarUrl)) {
				info.setAvatar(avatarUrl);
			}

			request.setParentInfo(info);

			// Progress shows only if submitBatch accepted the request.
			if (new ContactRequestManager(getActivity()).submitBatch(request,
					new WeakResultCallback(this))) {
				showProgressMessage(getString(R.string.submitting_data));
			}
			break;
		}
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.add_pick_up_card, container, false);
	}

	public final void onDestroyView() {
		// Releases the icon editor and dismisses the authorization dialog so that neither is left
		// behind once the view is gone.
		super.onDestroyView();
		if (iconEditor != null) {
			iconEditor.release();
		}

		if (authorizeDialog != null) {
			if (authorizeDialog.isShowing()) {
				authorizeDialog.dismiss();
			}
			authorizeDialog = null;
		}
	}

	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		if (isAdded()) {
			dismissProgress();
			switch (result.getRequest().getId()) {
			case 2050:
				final int status = result.getStatus();
				switch (status) {
				case 2:
					final ParentInfoResp response = (ParentInfoResp) result.getData();
					if (response != null && 1 == response.getCode()) {
						final String code = response.getMsg();
						if (StringUtil.isEmpty(code)) {
							showLongToast(R.string.action_failed);
							// This break leaves only the inner switch, so NetworkUtils2 is not
							// called for an empty code.
							break;
						}

						if (authorizeDialog == null) {
							authorizeDialog = UiUtils.createDialog(getActivity());
							authorizeDialog.setTitle(getString(R.string.tip));
							authorizeDialog.setMessage(getString(R.string.receive_authorize_code_msg));

							final ConfirmClickListener listener = new ConfirmClickListener(this, code);
							authorizeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
									getString(R.string.cancel), listener);
							authorizeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
									getString(R.string.confirm), listener);
						}

						if (!authorizeDialog.isShowing()) {
							authorizeDialog.show();
						}
						break;
					}
				// Reached by fall-through when status is 2 but the response is missing or its code
				// is not 1, and directly for every other status.
				default:
					NetworkUtils2.handleResult(getActivity(), result);
					break;
				}
				break;
			}
		}
	}

	@Override
	public final void onIconChanged(EditIconView v, String url) {
		if (StringUtil.isEmpty(url)) {
			onDismiss();
		} else {
			if (isAdded()) {
				avatarUrl = url;
				contactIcon.setIconByType(1, null, avatarUrl);
				dismissProgress();
			}
		}
	}

	@Override
	public final void onSoftKeyboardStateChanged(boolean shown) {
		if (shown) {
			datePicker.post(new KeyboardShownTask(this));
		}
	}

	@Override
	public final void onOk() {
		datePicker.setVisibility(View.GONE);
		switch (pendingPicker) {
		case 3032:
			startTime = datePicker.getDate();
			final String startDate = TimeFormatUtil.formatChineseMonthDay(startTime);
			startTimeView.setText(startDate != null ? startDate : "");
			break;

		case 3033:
			endTime = datePicker.getDate();
			final String endDate = TimeFormatUtil.formatChineseMonthDay(endTime);
			endTimeView.setText(endDate != null ? endDate : "");
			break;
		}
	}

	@Override
	public final void onCancel() {
		datePicker.setVisibility(View.GONE);
	}

	@Override
	public final void onTextChanged(String text) {
	}

	@Override
	public final void onConfirm() {
		showProgressMessage(getString(R.string.user_info_saving_avatar));
	}

	@Override
	public final void onDismiss() {
		if (isAdded()) {
			showShortToast(R.string.user_info_save_avatar_failed);
			dismissProgress();
		}
	}
}
