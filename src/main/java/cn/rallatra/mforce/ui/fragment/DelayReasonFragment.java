/*
 * Lets the user choose a new end time and an optional explanation, then sends them as a
 * schedule-change message. onCreateView reads the arguments and picks a layout, onViewCreated
 * finds the views, and onActivityCreated starts the selection at the current time and shows the
 * limit. The date picker is shown from the date row and hidden by OK or cancel, by the keyboard
 * appearing, by focus on the explanation field, or through isSelectable. Confirm parses msg_data,
 * attaches a single "endChange" ScheduleItem and sends the message through a MessageSender created
 * on first use; onResult then closes the screen.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.SoftKeyboardDetectable;
import cn.rallatra.android.framework.ui.view.SoftKeyboardListener;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.picker.DatePickerBase;
import cn.rallatra.mforce.widget.common.picker.PickerListener;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyExplainView;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyFocusListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DelayReasonFragment extends ExplainReplyFragment implements
		View.OnClickListener, SoftKeyboardListener, BooleanChecker, ResultListener2,
		PickerListener, ReplyFocusListener {

	/**
	 * msgData is a serialized message parsed on confirm. apply chooses status "4" or "5".
	 * finalTime, in milliseconds, is the earliest time allowed. showTimeDetail chooses the layout
	 * and whether the time of day is shown.
	 */
	public static DelayReasonFragment newInstance(String msgData,
			String title, String timeId, boolean apply, long finalTime, boolean showTimeDetail) {
		Bundle args = new Bundle();
		args.putString("msg_data", msgData);
		args.putString("title", title);
		args.putString("time_id", timeId);
		args.putBoolean("apply", apply);
		args.putLong("final_time", finalTime);
		args.putBoolean("show_time_detail", showTimeDetail);
		DelayReasonFragment f = new DelayReasonFragment();
		f.setArguments(args);
		return f;
	}
	
	private TextView valueView;
	
	private ReplyExplainView explainView;
	DatePickerBase datePicker; // 日期选择
	
	private String msgData;
	private String timeId;
	private boolean showTimeDetail;
	/**
	 * Set to the current time in onActivityCreated and replaced on each picker OK.
	 */
	private Date selectedDate;
	/**
	 * Created once per fragment instance on first submit, so resubmissions share the same refId.
	 */
	private String localId;
	private boolean apply;
	private long finalTime;
	private TextView timeLimitView;
	private MessageSender submitter;
	
	/**
	 * With showTimeDetail the date and time are shown; without it only the date.
	 */
	private void updateTimeText() {
		if (showTimeDetail) {
			valueView.setText(TimeFormatUtil.formatDateTime(selectedDate));
		} else {
			valueView.setText(TimeFormatUtil.formatDate(selectedDate));
		}
	}
	
	@Override
	public void onOk() {
		selectedDate = datePicker.getDate();
		updateTimeText();
		datePicker.setVisibility(View.GONE);
	}
	
	@Override
	public void send(MqttMessage msg) {
		// Created on first send and reused afterwards; onDestroyView destroys it and clears the
		// field.
		if (submitter == null) {
			submitter = new MessageSender(getActivity(),
					new ProgressDialogCallback(getActivity()), this);
		}

		submitter.sendAndNotify(msg, true);
	}

	@Override
	public void onResult(MessageSender sender, String msgType, String notice) {
		// Every result closes the screen; the notice is not looked at here.
		getActivity().onBackPressed();
	}

	@Override
	public void onSoftKeyboardStateChanged(boolean shown) {
		if (shown) {
			// Hiding is posted to the picker's queue, so it runs later on the UI thread;
			// HidePickerRunnable checks visibility again at that point.
			datePicker.post(new HidePickerRunnable(DelayReasonFragment.this));
		}
	}
	
	@Override
	public void onFocusChanged(boolean focus) {
		if (focus) {
			if (datePicker != null) {
				datePicker.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean isSelectable() {
		// Returns true when it used the call to close an open picker, false when there was nothing
		// to close.
		if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
			datePicker.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCancel() {
		datePicker.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The selection starts at now, so if finalTime is still in the future, confirm is refused
		// until a later date is picked.
		selectedDate = new Date();
		updateTimeText();
		
		String limit = null;
		if (showTimeDetail) {
			limit = TimeFormatUtil.formatDateTime(new Date(finalTime));
		} else {
			limit = TimeFormatUtil.formatDateMillis(finalTime);
		}
		timeLimitView.setText(getString(R.string.widget_task_delay_time, limit));
		
		datePicker.setListener(this);
		datePicker.setDate(selectedDate);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_picker_item:
			// Hides the explanation field's keyboard before showing the picker and scrolling the
			// row into view.
			UiUtil.hideSoftInput(getActivity(), explainView.getEditText().getWindowToken());
			datePicker.setVisibility(View.VISIBLE);
			UiUtils.requestFocusInScrollView(v);
			break;
		case R.id.title_left_btn: {
			UiUtil.hideSoftInput(getActivity(), getView());
			closeSelf();
			break;
		}
		case R.id.title_right_btn: {
			// Example: finalTime 1000 with selected time 999 shows the passed-date toast and sends
			// nothing; a selected time equal to finalTime is accepted.
			if (selectedDate == null || selectedDate.getTime() < finalTime) {
				showShortToast(R.string.widget_select_passed_date);
				break;
			}
			
			// A null timeId becomes empty, and the schedule item is then sent without an id.
			final String id = timeId != null ? timeId : "";
			final String time = TimeFormatUtil.formatFullTime(selectedDate);
			MqttMessage msg = MqttMessage.parse(msgData);
			String explain = explainView.getEditText().getText().toString().trim();
			// An empty explanation leaves the content parsed from msg_data unchanged.
			if (explain.length() > 0) {
				msg.setContent(explain);
			}
			
			List<ScheduleItem> items = new ArrayList<ScheduleItem>();
			ScheduleItem item = new ScheduleItem();
			if (!StringUtil.isEmpty(id)) {
				item.setId(id);
			}
			item.setType("endChange");
			item.setSetTime(time);
			// apply sends status "4", otherwise "5".
			if (apply) {
				item.setStatus("4");
			} else {
				item.setStatus("5");
			}

			items.add(item);
			msg.setTimes(items);
			// 重复提交时沿用同一个 id
			if (localId == null) {
				localId = AppMsgManager.randomId();
			}
			msg.setRefId(localId);
			send(msg);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// The arguments are read here because onViewCreated and onActivityCreated run later and
		// depend on them; apply defaults to true and showTimeDetail to false.
		Bundle args = getArguments(); 
		msgData = args.getString("msg_data");
		timeId = args.getString("time_id");
		apply = args.getBoolean("apply", true);
		finalTime = args.getLong("final_time");
		showTimeDetail = args.getBoolean("show_time_detail", false);
		int layout = showTimeDetail ? R.layout.delay_fill_reason_time : R.layout.delay_fill_reason;
		return inflater.inflate(layout, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (submitter != null) {
			submitter.destroy();
			submitter = null;
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		String title = getArguments().getString("title");
		if (title == null) {
			title = "";
		}
		UiUtils.setTitleTextOf(getView(), title);
		
		explainView = (ReplyExplainView) v.findViewById(R.id.explain_text);
		timeLimitView = (TextView) v.findViewById(R.id.date_time_limit);
		valueView = (TextView)v.findViewById(R.id.widget_form_item_value);
		
		View.OnClickListener l = this;
		View dateItemView = v.findViewById(R.id.date_picker_item);
		dateItemView.setOnClickListener(l);
		
		explainView.setFocusListener(this);
		// The hint is formatted with 200, and the maximum length passed is 400.
		explainView.setHintAndMaxLength(getString(R.string.txt_limit, 200), 400);
		
		datePicker = (DatePickerBase) v.findViewById(R.id.date_picker);
		((SoftKeyboardDetectable)v.findViewById(R.id.window)).setSoftKeyboardListener(DelayReasonFragment.this);
		explainView.setBackgroundResource(R.drawable.bg_pref_item_divider_none_normal);
	}
}
