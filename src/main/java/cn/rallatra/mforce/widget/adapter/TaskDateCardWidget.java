/*
 * Renders a task's schedule items as stacked TaskProgress rows and lets the creator change the
 * deadline, or a recipient request a change. deactivate reduces the message's time items to a
 * start date, a first deadline and later deadline entries, then binds one row per segment.
 * bindProgress turns those dates into day offsets that set each row's progress, colour, label and
 * arrow. Row taps show a dialog for a pending status "4" change or open the FillReason time
 * editor. The dialog buttons and an accepted DatePickerFragment child end in submitChange, which
 * sends a "3002" message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.carddateshow.TaskProgress;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 任务时间卡片：以进度条时间轴显示开始、截止及修改后的时间，并可修改或申请修改截止时间。
 */
public class TaskDateCardWidget extends Widget
		implements android.content.DialogInterface.OnClickListener, android.view.View.OnClickListener {

	/**
	 * Layout params with a top margin, created once and shared by every row after the first.
	 */
	private android.widget.LinearLayout.LayoutParams itemLayoutParams;

	private LinearLayout container;
	/**
	 * Current deadline: the first "end" item, replaced by each later item with status "5" in
	 * sorted order.
	 */
	protected Date endDate;
	/**
	 * Set from the "dateTime" property. When true, labels include the time and the editor is told
	 * to include time.
	 */
	protected boolean dateTimeEnabled;

	/**
	 * Row item picked for the reset dialog. Its id and set time are resubmitted from the dialog.
	 */
	protected ScheduleItem selectedTask;

	/**
	 * True after a recipient opens the request editor. It makes submitChange send status "4"
	 * instead of "5" and changes the picker title.
	 */
	private boolean applyMode;

	// 上一次最后提交的任务ID，用于判断是否重新生成ID
	private String lastTaskId;

	private String changeId;

	/**
	 * Created on the first submit and reused. onStart destroys it, so the next submit creates a
	 * fresh one.
	 */
	private MessageSender changeSubmitter;

	private TaskProgress obtainProgressView(int pos) {
		TaskProgress progressView;
		boolean corner = false;

		// Rows are requested in order from position 0, so a missing row is appended at index pos.
		// An existing row is reused and made visible again, since deactivate may have hidden it.
		if (container.getChildCount() < pos + 1) {
			progressView = new TaskProgress(container.getContext());
			progressView.setOnClickListener(this);

			// Only the first row is added without the top margin.
			if (pos == 0) {
				corner = true;
			}

			if (corner) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				container.addView(progressView, params);
			} else {
				if (itemLayoutParams == null) {
					itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					itemLayoutParams.topMargin = getHost().getContext().getResources()
							.getDimensionPixelSize(R.dimen.widget_card_date_show_item_margin_v);
				}
				container.addView(progressView, itemLayoutParams);
			}
		} else {
			progressView = (TaskProgress) container.getChildAt(pos);
			progressView.setVisibility(View.VISIBLE);
		}
		return progressView;
	}

	/**
	 * 格式化日期
	 * 
	 * @param timeAsDate 要格式化的日期
	 * @param dateTime 是否包括时间
	 * @return 格式化后的字符串
	 */
	public static String formatDate(Date timeAsDate, boolean dateTime) {
		return dateTime ? cn.rallatra.mforce.utils.TimeFormatUtil.formatDateTime(timeAsDate)
				: cn.rallatra.mforce.utils.TimeFormatUtil.formatDate(timeAsDate);
	}

	private static Calendar dayStartCalendar(long time) {
		// 当天开始时间
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTimeInMillis(time);
		todayCalendar.clear(Calendar.HOUR_OF_DAY);
		todayCalendar.clear(Calendar.MINUTE);
		todayCalendar.clear(Calendar.SECOND);
		todayCalendar.clear(Calendar.MILLISECOND);
		return todayCalendar;
	}

	private void submitChange(String id, String time) {
		WidgetEnvironment context = getHost();
		String msgId = context.getAppId();
		String serverId = context.getMsgId();

		// This random refId is replaced by changeId before sending.
		String refId = AppMsgManager.randomId();
		MqttMessage message = new MqttMessage();
		message.setRefId(refId);
		message.setType("3002");
		message.setAppId(msgId);
		message.setId(serverId);
		NetworkUtils2.initMessage(message);

		List<ScheduleItem> times = new ArrayList<>();
		ScheduleItem item = new ScheduleItem();
		item.setId(id);
		// Each submission carries one "endChange" item with the new time, which deactivate later
		// reads back as a further deadline entry.
		item.setType("endChange");
		item.setSetTime(time);

		// A new changeId is drawn unless StringUtil.equalsNonNull reports id equal to the previous
		// id. For example, two submits for "a" share one ref id, and a following submit for "b"
		// gets a new one.
		if (!StringUtil.equalsNonNull(lastTaskId, id)) {
			lastTaskId = id;
			changeId = AppMsgManager.randomId();
		}
		message.setRefId(changeId);

		// bindProgress draws status "4" as a pending request with a white bar and warning text.
		// deactivate takes status "5" as the current deadline.
		if (applyMode) {
			item.setStatus("4");
		} else {
			item.setStatus("5");
		}
		times.add(item);
		message.setTimes(times);

		if (changeSubmitter == null) {
			changeSubmitter = new MessageSender(context, new ProgressDialogCallback(context.getContext()));
		}
		changeSubmitter.send(message);
	}

	/**
	 * 判断传入的日期是否不晚于当前日期
	 * 
	 * @param timeAsDate 要判断的日期
	 * @return 不晚于当天时返回true
	 */
	public static boolean isDateReached(Date timeAsDate) {

		// 当前时间
		Calendar currentTime = dayStartCalendar(System.currentTimeMillis());

		// Dates in an earlier year count as reached, e.g. Dec 31 of last year checked on Jan 2.
		Calendar dateTimeCalendar = Calendar.getInstance();
		dateTimeCalendar.setTime(timeAsDate);

		// 年份
		int currentYear = currentTime.get(Calendar.YEAR);
		int dateTimeYear = dateTimeCalendar.get(Calendar.YEAR);

		// 这年的哪一天
		int currentDayOfYear = currentTime.get(Calendar.DAY_OF_YEAR);
		int dateTimeDayOfYear = dateTimeCalendar.get(Calendar.DAY_OF_YEAR);

		// Only the date counts, not the time. For example, with today Mar 5, a date of Mar 5 at
		// 23:00 is reached but Mar 6 is not.
		return currentYear > dateTimeYear
				|| currentYear == dateTimeYear && currentDayOfYear >= dateTimeDayOfYear;
	}

	/**
	 * 计算日期与起始日期相距的天数
	 * 
	 * @param startDate
	 * @param currentDate
	 * @param targetDate
	 * @return int data[0]:当天距离起始日期的天数; data[1]:currentDate距离起始日期的天数; data[2]:targetDate距离起始日期的天数;
	 */
	public static int[] computeDayOffsets(Date startDate, Date currentDate, Date targetDate) {
		int [] data = new int[3];

		// 起始时间
		long startTime = dayStartCalendar(startDate.getTime()).getTimeInMillis();

		// 目标时间
		long currentTime = dayStartCalendar(currentDate.getTime()).getTimeInMillis();

		// 当天
		long todayTime = dayStartCalendar(System.currentTimeMillis()).getTimeInMillis();

		// 期望完成时间
		long targetTime = dayStartCalendar(targetDate.getTime()).getTimeInMillis();

		// 当天距离起始日期的天数
		data[0] = (int) ((todayTime - startTime) / 1000L / 60L / 60L / 24L);
		if (data[0] < 0) {
			data[0] = 0;
		}

		// currentDate距离起始日期的天数
		data[1] = (int) ((currentTime - startTime) / 1000L / 60L / 60L / 24L);
		if (data[1] < 0) {
			data[1] = 0;
		}

		// targetDate距离起始日期的天数
		data[2] = (int) ((targetTime - startTime) / 1000L / 60L / 60L / 24L);
		if (data[2] < 0) {
			data[2] = 0;
		}
		// When targetDate falls on or before the start day, a non-zero today offset is bumped by
		// one. For example, start and target Mar 1 with today Mar 3 give data[0] = 3 instead of 2.
		if (data[2] == 0) {
			if (data[0] != 0) {
				data[0]++;
			}
		}
		return data;
	}

	/**
	 * Moves a date to 00:00:00 of its day for start dates; milliseconds are kept.
	 */
	private static Date dayStart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Moves a date to 23:59:59 of its day, so a deadline covers its whole day.
	 */
	private static Date dayEnd(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}

	@Override
	protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup parent) {
		if (rootView == null) {
			WidgetNode property = getProperty();
			// Without a "dateTime" key, dateTimeEnabled keeps its previous value, which is false
			// by default.
			if (property != null && property.hasKey("dateTime")) {
				dateTimeEnabled = WidgetHelper.isTrueProperty(property, "dateTime");
			}
			rootView = inflater.inflate(R.layout.widget_view_list_in_card_padding, parent, false);
			container = (LinearLayout) rootView.findViewById(R.id.widget_container);
		}
		return rootView;
	}

	/**
	 * Fills one row. startDate and currentDate bound the row's segment, and endDate is the current
	 * deadline, which drives the colour. deactivate passes a segment end as currentDate and
	 * this.endDate as endDate.
	 */
	protected void bindProgress(int pos, ScheduleItem item, Date startDate, Date currentDate, Date endDate,
			TaskProgress progressView, int itemCount) {
		int currentDayOff = 0, endDayOff = 0, targetDayOff = 0;

		// 计算日期与起始日期相距的天数
		int[] data = computeDayOffsets(startDate, currentDate, endDate);
		// Once the start day is reached, every offset gets +1; before it, today stays at 0. For
		// example, {3, 9, 9} with a reached start gives current 4, segment end 10 and deadline 10.
		if (isDateReached(startDate)) { // 起始日期已到
			currentDayOff = data[0] + 1;
			endDayOff = data[1] + 1;
			targetDayOff = data[2] + 1;
		} else { // 起始日期未到
			currentDayOff = data[0];
			endDayOff = data[1] + 1;
			targetDayOff = data[2] + 1;
		}

		ProgressBar progressBar = progressView.getProgressBar();

		WidgetEnvironment context = getHost();
		Context context2 = context.getContext();
		Resources resources = context2.getResources();

		String taskStatus = null;
		if (item != null) {
			taskStatus = item.getStatus();
		}

		progressBar.setProgress(0);
		Drawable rightBg;
		// With deadline offset 10, the bar is orange at current 9, red from 10 on, and default
		// below 9. A status "4" row is always white.
		if ("4".equals(taskStatus)) {
			// 申请延期状态
			rightBg = resources.getDrawable(R.drawable.bg_progress_bar_white);
		} else if (currentDayOff == targetDayOff - 1) {
			// 距离结束时间还有1天:橙色
			rightBg = resources.getDrawable(R.drawable.bg_progress_bar_orange);
		} else if (currentDayOff >= targetDayOff) {
			// 已到或已过结束时间:红色
			rightBg = resources.getDrawable(R.drawable.bg_progress_bar_red);
		} else {
			// 距离结束时间还有1天以上
			rightBg = resources.getDrawable(R.drawable.bg_progress_bar);
		}
		rightBg.setBounds(0, 0, progressBar.getMeasuredWidth(), progressBar.getHeight());
		progressBar.setProgressDrawable(rightBg);

		MqttMessage mqttMessage = context.getAppInfo();
		// Status "7" counts as closed here: the bar shows no progress, the arrow stays hidden and
		// the closed text is used.
		String status = mqttMessage.getStatus();
		boolean closed = "7".equals(status);

		boolean hasDateOffset = endDayOff != 0;
		if (!hasDateOffset) {
			endDayOff = 1;
			if (currentDayOff == 0) {
				currentDayOff = 1;
			}
		}

		// The bar spans the segment length in days and progress is capped at it. For example,
		// current 12 with end 10 shows a full bar.
		progressBar.setMax(endDayOff);

		int current = closed ? 0 : currentDayOff;

		progressBar.setProgress(current > endDayOff ? endDayOff : current);

		ImageView arrow = progressView.getArrowView();

		// Only the last row of an open task can show the arrow. The creator always sees it, and a
		// recipient always sees it. Anyone else sees it only on a status "4" row when
		// ContactUtils.isOpenForUser is false. onClick ignores rows whose arrow is hidden.
		if (pos + 1 == itemCount && !closed) {
			// 最后一项并且没有被关闭
			boolean showArrow = true;
			if (!ContactUtils.isCreator(context)) {
				if (!"4".equals(taskStatus)) {
					showArrow = false;
				} else {
					if (ContactUtils.isOpenForUser(context)) {
						showArrow = false;
					}
				}
			}

			if (!showArrow) {
				arrow.setVisibility(View.GONE);
			} else {
				arrow.setVisibility(View.VISIBLE);
			}

			if (ContactUtils.isRecipient(context)) {
				// 如果当前人是接收人，则可申请修改时间
				arrow.setVisibility(View.VISIBLE);
			}
		} else {
			arrow.setVisibility(View.GONE);
		}

		TextView label = progressView.getTextView();
		if ("4".equals(taskStatus)) {
			label.setTextColor(resources.getColor(R.color.widget_card_date_text_warn));
		} else {
			label.setTextColor(resources.getColor(R.color.widget_card_date_text_normal));
		}

		CharSequence labelText;
		if (closed) { // 已关闭
			labelText = resources.getString(R.string.widget_task_progress_closed,
					formatDate(currentDate, dateTimeEnabled));
		} else {
			// Change rows show their own title, with placeholders filled from the message
			// supplements and the current user id. The first row has no item and shows a countdown
			// instead.
			if (item != null) {
				String title = item.getTitle();
				if (!StringUtil.isEmpty(title)) {
					labelText = AppMsgManager.fillPlaceholders(title,
							context.getAppInfo().getSupplementList(), context2, UserInfo.getInstance().getUserId());
				} else {
					labelText = "";
				}
			} else {
				// The countdown compares the segment end with today. For example, end 10 and
				// current 4 give 6, which selects the "n days more" text.
				if (endDayOff - currentDayOff > 1) { // 距离结束日期还有1天以上
					labelText = resources.getString(R.string.widget_task_progress_n_days_more,
							formatDate(currentDate, dateTimeEnabled));
				} else {
					if (endDayOff - currentDayOff > 0) { // 距离结束日期还有1天
						labelText = resources.getString(R.string.widget_task_progress_1_days_only,
								formatDate(currentDate, dateTimeEnabled));
					} else if (endDayOff - currentDayOff == 0) {// 到达结束日期
						labelText = resources.getString(R.string.widget_task_progress_deadline,
								formatDate(currentDate, dateTimeEnabled));
					} else { // 已超过结束日期
						labelText = resources.getString(R.string.widget_task_progress_over_deadline,
								formatDate(currentDate, dateTimeEnabled));
					}
				}
			}
		}
		label.setText(labelText);

		// onClick reads the item back from this tag; the first row's tag is null.
		progressView.setTag(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (changeSubmitter != null) {
			changeSubmitter.destroy();
			changeSubmitter = null;
		}
	}

	@Override
	protected boolean acceptsChild(Widget child) {
		boolean handled = true;
		WidgetEnvironment host = getHost();
		// For a closed task or a non-creator, the child is accepted without submitting anything.
		if (ContactUtils.isClosedStatus(host) || !ContactUtils.isCreator(host)) {
			// 已关闭的状态或者非创建者不可以再进行操作了
			handled = true;
		} else {
			if (child instanceof DatePickerFragment) {
				Date date = ((DatePickerFragment) child).getSelectedDate();
				// A picked date is rejected when it or endDate is missing, or when it lies before
				// the current deadline; an equal time passes.
				if (date == null || endDate == null || date.getTime() < endDate.getTime()) {
					WidgetHelper.showMessageRes(host, R.string.widget_select_passed_date);
					handled = false;
				} else {
					// Outside applyMode, the id comes from selectedTask, which onClick sets when
					// the creator taps a status "4" row.
					String taskId = (applyMode) ? null : selectedTask.getId();
					Context context = host.getContext();
					String time = TimeFormatUtil.formatFullTime(date);
					submitChange(taskId, time);
					handled = true;
				}
			}
		}
		return handled;
	}

	@Override
	protected void onChildBound(Widget child) {
		if (child instanceof DatePickerFragment) {
			DatePickerFragment dateTimeWidget = (DatePickerFragment) child;
			// The picker opens on the current deadline.
			dateTimeWidget.setDate(endDate);

			if (applyMode) {
				dateTimeWidget.setTitle(getHost().getContext().getString(R.string.widget_task_progress_request));
			} else {
				dateTimeWidget.setTitle(getHost().getContext().getString(R.string.widget_task_progress_audit));
			}
		}
	}

	@Override
	protected void deactivate() {
		WidgetEnvironment context = getHost();
		Context context2 = context.getContext();
		MqttMessage mqttMessage = context.getAppInfo();

		List<ScheduleItem> times = mqttMessage.getTimes();
		// With no time items, rows left from an earlier call stay as they are.
		if (times == null || times.isEmpty()) {
			return;
		}

		ArrayList<ScheduleItem> oldItems = AppMsgManager.sortMessages(times);

		Date startDate = null;
		Date endDate = null;

		boolean endFound = false;

		List<Date> dueDates = null;
		List<ScheduleItem> dueItems = null;

		for (Iterator<ScheduleItem> iterator = oldItems.iterator(); iterator.hasNext();) {
			ScheduleItem item = iterator.next();

			String status = item.getStatus();
			// Items with deleted or zero status are dropped from the sorted list, and so are types
			// other than start, end and endChange.
			if (AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
				// 如果是不合格内容
				iterator.remove();
				continue;
			}

			String type = item.getType();
			if (!"start".equals(type) && !"end".equals(type) && !"endChange".equals(type)) {
				iterator.remove();
				continue;
			}

			String timeAsString = item.getSetTime();
			if ("start".equals(type)) {
				startDate = dayStart(TimeFormatUtil.parseGmtTime(timeAsString));
			} else if ("end".equals(type)) {
				// 第一个结束时间作为时间轴的首个截止日期
				if (!endFound) {
					endDate = dayEnd(TimeFormatUtil.parseGmtTime(timeAsString));
					this.endDate = endDate;
					endFound = true;
					continue;
				}
			}

			// Every endChange and every "end" after the first becomes a later segment. They are
			// kept in two parallel lists: the items and their day-end dates.
			if ("endChange".equals(type)
					|| endFound && "end".equals(type)) {
				if (dueItems == null) {
					dueItems = new ArrayList<>();
				}
				dueItems.add(item);

				if (dueDates == null) {
					dueDates = new ArrayList<>();
				}

				Date dueDate = dayEnd(TimeFormatUtil.parseGmtTime(timeAsString));
				dueDates.add(dueDate);

				// 状态为"5"的修改成为当前截止日期
				if ("5".equals(status)) {
					this.endDate = dueDate;
				}
			}
		}

		if (!oldItems.isEmpty()) {
			// Without a "start" item, the first segment starts on the day the message was created.
			if (startDate == null) {
				startDate = dayStart(TimeFormatUtil.parseGmtTime(mqttMessage.getCreateTime()));
			}

			// count is the number of rows shown: one for the first deadline plus one per later
			// entry. It stays 0 when there is no "end" item, and then every row is hidden below.
			int count = 0;
			if (startDate != null) {
				if (endDate != null) {
					if (dueDates != null) {
						count = dueDates.size();
					}
					count++;

					Date date = this.endDate;
					TaskProgress progressView = obtainProgressView(0);
					boolean dateTime = this.dateTimeEnabled;
					bindProgress(0, null, startDate, endDate, date, progressView, count);

					if (dueDates != null && !dueDates.isEmpty()) {
						// Each later row starts at 00:00:00 on the day after the previous row's
						// end. For example, a first deadline of Mar 10 and a change to Mar 15 give
						// a second row from Mar 11 to Mar 15 23:59:59.
						for (int pos = 2, len = dueDates.size() + 2; pos < len; pos++) {
							// 多个开始日期必须在上个截至日期的后一天
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(endDate);
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							calendar.set(Calendar.HOUR_OF_DAY, 0);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);

							startDate = calendar.getTime();
							endDate = dueDates.get(pos - 2);
							ScheduleItem rollbackItem = dueItems.get(pos - 2);

							Date currentEnd = this.endDate;
							progressView = obtainProgressView(pos - 1);
							// Every row is measured against the same current deadline
							// this.endDate, not its own end.
							bindProgress(pos - 1, rollbackItem, calendar.getTime(), endDate, currentEnd, progressView, count);
						}
					}
				}
			}

			// Rows left over from a call with more segments are hidden rather than removed, so
			// obtainProgressView can reuse them.
			int childCount = container.getChildCount();
			for (int i = count; i < childCount; i++) {
				View child = container.getChildAt(i);
				if (child != null) {
					child.setVisibility(View.GONE);
				}
			}

			oldItems.clear();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// 重置时间
		if (id == DialogInterface.BUTTON_NEGATIVE) {

			// The negative button leaves request mode and passes the key
			// ":footer:datePickerWithWeek" to onResult with no value.
			applyMode = false;
			onResult(this, ":footer:datePickerWithWeek", null);

		} else {
			WidgetEnvironment context = getHost();
			// 已关闭的状态或者非创建者不可以再进行操作了
			if (!ContactUtils.isClosedStatus(context) && ContactUtils.isCreator(context)) {
				// Any other button resubmits the selected row's own time under its id. The status
				// sent depends on applyMode at that moment.
				submitChange(selectedTask.getId(), selectedTask.getSetTime());
			}
		}
	}

	/**
	 * Builds only the bare "3002" message header for the host's app and message ids, with no
	 * schedule items; onClick passes its JSON to the time editor.
	 */
	private MqttMessage buildChangeRequest() {
		WidgetEnvironment context = getHost();

		String msgId = context.getAppId();
		String serverId = context.getMsgId();

		String refId = AppMsgManager.randomId();
		MqttMessage mm = new MqttMessage();
		mm.setRefId(refId);
		mm.setType("3002");
		mm.setAppId(msgId);
		mm.setId(serverId);
		NetworkUtils2.initMessage(mm);

		return mm;
	}

	@Override
	public void onClick(View view) {
		WidgetEnvironment context = getHost();
		Context context2 = context.getContext();

		if (ContactUtils.isClosedStatus(context)) {
			return;
		}

		if (view instanceof TaskProgress) {
			TaskProgress clickedProgress = (TaskProgress) view;

			// 时间轴最底下跟进，箭头可见
			if (clickedProgress.getArrowView().getVisibility() != View.VISIBLE) {
				return;
			}

			ScheduleItem current = (ScheduleItem) clickedProgress.getTag();
			// A creator tapping a pending status "4" row gets a dialog showing the row's label
			// text.
			if (current != null && "4".equals(current.getStatus())
					&& ContactUtils.isCreator(context)) { // 重置之前的修改

				selectedTask = current;
				WidgetHelper.showAlertDialog(context, "", clickedProgress.getTextView().getText().toString(),
						context2.getString(R.string.widget_task_time_reset),
						context2.getString(R.string.widget_task_time_ok), this);

			} else if (ContactUtils.isCreator(context)) { // 修改时间
				applyMode = false;
				// Nothing opens until deactivate has set endDate, which the editor receives as its
				// starting time.
				if (endDate != null) {
					// A direct edit carries no task id, so the editor makes a new change.
					Intent intent = FillReason.createTimeIntent(context2, buildChangeRequest().toJson(),
							context2.getString(R.string.widget_task_editor_delay), "date_time_time",
							null, applyMode, endDate.getTime(),
							dateTimeEnabled);
					WidgetHelper.startIntentFromWidget(context, intent);
				}
			} else if (ContactUtils.isRecipient(context)) { // 申请修改时间
				applyMode = true;
				if (endDate != null) {
					// 发送延期请求
					Intent intent = FillReason.createTimeIntent(context2, buildChangeRequest().toJson(),
							context2.getString(R.string.widget_task_apply_delay), "date_time_time",
							(applyMode) ? null : selectedTask.getId(), applyMode, endDate.getTime(), dateTimeEnabled);
					WidgetHelper.startIntentFromWidget(context, intent);
				}
			}
		}
	}

	@Override
	protected final boolean usesOwnView() {
		boolean rc = false;

		MqttMessage appInfo = getHost().getAppInfo();
		// Without a message or with no time items, this returns false; otherwise the base class
		// decides.
		if (appInfo != null) {
			List<ScheduleItem> oldItems = appInfo.getTimes();
			if (oldItems != null && !oldItems.isEmpty()) {
				rc = super.usesOwnView();
			}
		}

		return rc;
	}

	@Override
	protected final View getDividerTarget() {
		return getWidgetRootView();
	}
}
