/*
 * Shows one member's plans for a week as a list and fills the gaps with placeholder plan and log
 * entries. Child event 1020 carries start, end and month times. It rebuilds planDays (one type 1
 * interval, then seven daily type 0 intervals) and queues two handler messages: 2 starts the
 * loader, whose cursor from loadCursor comes back in onCursorLoaded, and 1 sends a "3008" request
 * for the same range. onCursorLoaded turns rows into ChatMessage items, reports an unread total to
 * the host, adds placeholders where an interval lacks a plan or today's log, sorts the list and
 * hands it to the adapter. Clicks on placeholders open a plan or log behavior, and other clicks go
 * to handleItemAction.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.widget.ui.PullToPageScrollListView;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ChatListLoader;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.logic.loader.ContactLoaderListener;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.ui.view.LoadHeadView;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Widget showing the plans of a week, adding placeholder items for
 * plans and logs that have not been written yet.
 */
public class PlanListWidget extends ItemViewBinder implements Handler.Callback, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ContactLoaderListener {
	/**
	 * True after onReload (more items asked for), false after onRefresh.
	 */
	private boolean loadingMore;

	/**
	 * Order is a contract: onCursorLoaded reads each value by its index in this array, so
	 * inserting or moving a column shifts every setter there.
	 */
	protected static final String[] queryColumns = {
		"AppMsg.msgId", 				// 0 message id
		"AppMsg.summary", 			// 1 summary
		"AppMsg.preview", 			// 2 preview
		"AppMsg.localStatus", 		// 3 local status
		"AppMsg.lastModifyTimestamp",// 4 last modified time
		"AppMsg.behaviorId", 		// 5 behavior id
		"AppMsg.fromUserId", 		// 6 sender id
		"AppMsg.contentType", 		// 7 content type
		"Statictics.unreadCount AS unreadCount",// 8 unread count
		"Child.localStatus", // 9 child local status
		"Child.fromUserId", // 10 child sender
		"AppMsg.importance",	// 11 importance
		"AppMsg.status",	// 12 message status
		"AppMsg.extension", // 13 plan type
		"MsgTime.time" // 14 plan time
	};

	/**
	 * Indexed by getWeekdayIndex, so entry 0 is Sunday and entry 6 is Saturday; the two arrays
	 * below use the same order.
	 */
	public static final int[] dayIcons = {
		R.drawable.ic_sunday,
		R.drawable.ic_monday,
		R.drawable.ic_tuesday,
		R.drawable.ic_wednesday,
		R.drawable.ic_thursday,
		R.drawable.ic_friday,
		R.drawable.ic_saturday
	};
	
	/**
	 * Weekday icons that getIconResId gives daily plans whose content type is not "7".
	 */
	public static final int[] planDayIcons = {
		R.drawable.ic_plan_sunday,
		R.drawable.ic_plan_monday,
		R.drawable.ic_plan_tuesday,
		R.drawable.ic_plan_wednesday,
		R.drawable.ic_plan_thursday,
		R.drawable.ic_plan_friday,
		R.drawable.ic_plan_saturday
	};
	
	/**
	 * Weekday icons that getIconResId gives daily plans with content type "7" and a plan time.
	 */
	public static final int[] planDayClosedIcons = {
		R.drawable.ic_plan_sunday_close,
		R.drawable.ic_plan_monday_close,
		R.drawable.ic_plan_tuesday_close,
		R.drawable.ic_plan_wednesday_close,
		R.drawable.ic_plan_thursday_close,
		R.drawable.ic_plan_friday_close,
		R.drawable.ic_plan_saturday_close
	};
	
	/**
	 * Recomputed from zero on each loaded cursor and sent to the host with code 1004.
	 */
	private int unreadCount = 0;
	/**
	 * Lets onStop send the contact name (code 1005) only once per widget instance.
	 */
	private boolean statusRequested = false;
	/**
	 * Stays true until handler message 1 first runs; while true, supportsRefresh reports false.
	 */
	private boolean firstLoad = true;
	/**
	 * Passed to the query as its search keyword. onLoadError sets it to the error reason and
	 * onLoadRecovered clears it, and each queues a reload.
	 */
	private String searchKeyword;
	private LoadHeadView footerView;
	/**
	 * Created on the first loaded cursor and reused; each load replaces its items.
	 */
	private AppMsgListAdapter2 adapter;
	private AppMsgFieldProvider helper;
	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so messages 1 and 2 run
	 * later in handleMessage, not inside the callback that posts them.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Created on the first message 2 and reused for every later load.
	 */
	private ContactLoaderCallbacks loader;
	/**
	 * Member whose plans are shown. It comes from the "contact_id" argument, is replaced by event
	 * 1021, and is defaulted to the current user by resolveContactId when empty.
	 */
	private String contactId;
	private PullToPageScrollListView pageScrollView;
	/**
	 * Millisecond values kept as strings; Long.parseLong reads them in event 1020 and message 1,
	 * so a non-numeric value throws NumberFormatException there.
	 */
	private String startTime;
	private String endTime;
	private String monthStartTime;
	private String monthEndTime;
	/**
	 * Rebuilt in event 1020 in the same branch that requires a non-empty startTime, so it exists
	 * whenever loadCursor can return rows: index 0 is the type 1 interval, then seven type 0
	 * intervals.
	 */
	ArrayList<TimeInterval> planDays;
	/**
	 * Behavior opened by a click on a plan placeholder; logBehaviorId is the optional one opened
	 * by a click on a log placeholder.
	 */
	private String selectorId;
	private String logBehaviorId;
	
	@Override
	protected final boolean hasFooter() {
		return false;
	}

	@Override
	protected final int getResetFooterText() {
		return R.string.widget_pull_list_plan_footer_reset;
	}

	@Override
	protected final int getReleaseFooterText() {
		return R.string.widget_pull_list_plan_footer_release;
	}

	@Override
	protected final boolean supportsRefresh() {
		return !firstLoad;
	}

	/**
	 * Returns null until event 1020 has supplied a start time, and onCursorLoaded then shows
	 * placeholders as for an empty result. Rows come ordered by plan time, then extension
	 * descending, then status, before the in-memory sorts apply.
	 */
	@Override
	public final Cursor loadCursor(ContactLoaderCallbacks loader) {
		Cursor c = null;
		if(!StringUtil.isEmpty(startTime)) {
			WidgetEnvironment host = getHost();
			final String appId = host.getAppId();
			final String accountId = UserInfo.getInstance().getUserId();
			c = MessageQueries.queryStartedMsgsForMember(
					host.getContext(), queryColumns,
					appId, searchKeyword,
					"MsgTime.time,AppMsg.extension DESC,AppMsg.status",
						accountId,
						startTime,
						endTime,
						monthStartTime,
						monthEndTime,
						resolveContactId());
		}
		return c;
	}
	
	/**
	 * Falls back to the current user's id and caches it in contactId, so later calls return it
	 * until event 1021 or the arguments set another member.
	 */
	private String resolveContactId() {
		if(StringUtil.isEmpty(contactId)) {
			getHost();
			contactId = UserInfo.getInstance().getUserId();
		}
		return contactId;
	}

	/**
	 * Setup runs only when no view is passed in, so a reused view is returned untouched and the
	 * listeners are attached once per inflated view.
	 */
	@Override
	protected final View loadView(View view, LayoutInflater inflater,
			ViewGroup parent) {
		if(view == null) {
			view = super.loadView(view, inflater, parent);
			final WidgetEnvironment host = getHost();
			final Bundle arguments = host.getArguments();
			// Arguments are optional; without them contactId stays unset and resolves to the
			// current user.
			if(arguments != null) {
				contactId = arguments.getString("contact_id");
			}
			final WidgetNode profile = getProperty();
			selectorId = WidgetHelper.getBehaviorId(profile);
			// The key is read exactly as spelled; without it, clicks on log placeholders open
			// nothing.
			if(profile.hasKey("logBehavierId")) {
				logBehaviorId = profile.getString("logBehavierId");
			}
			pageScrollView = (PullToPageScrollListView) view
			.findViewById(R.id.page_scroll_view);
			view.findViewById(R.id.ptg_header).setVisibility(View.VISIBLE);
			pageScrollView.setListView((ListView) getListContainer());
			footerView = (LoadHeadView) view.findViewById(
					R.id.ptg_footer);
			footerView.setVisibility(View.VISIBLE);
			final Context context = host.getContext();
			footerView.setPullLabel(context
					.getString(R.string.widget_pull_list_plan_footer_reset));
			footerView
					.setReleaseLabel(context
							.getString(R.string.widget_pull_list_plan_footer_release));
			footerView.useBottomFlipDrawable();
			// PlanPullListener forwards scroll start and end on the pager to the host as codes
			// 1029 and 1028.
			pageScrollView
					.setRefreshListener(new PlanPullListener(this));
		}
		return view;
	}

	@Override
	public final void clear() {	}

	/**
	 * The widget itself handles both item clicks and long clicks.
	 */
	@Override
	protected final void initFooter(ViewGroup parent) {
		super.initFooter(parent);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	/**
	 * Runs with each cursor the loader produces. Columns are copied by position into ChatMessage
	 * fields whose names often differ from the column, and later code reads them under the field
	 * names. Type holds the local status, content the content type, summary the sender id, extra
	 * the plan type and attachment the plan time.
	 */
	@Override
	public final void onCursorLoaded(ContactLoaderCallbacks loader,
			Cursor c) {
		SystemClock.uptimeMillis();
		// Reset first so a null or empty cursor reports zero to the host.
		unreadCount = 0;
		ArrayList<ChatMessage> raws = null;
		WidgetEnvironment host = getHost();
		if ((c != null) && (c.getCount() > 0)) {
			raws = new ArrayList<ChatMessage>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChatMessage item = new ChatMessage();
				item.setContactId(c.getString(0));
				item.setNickname(c.getString(1));
				item.setAvatar(c.getString(2));
				item.setType(c.getInt(3));
				item.setTimestamp(c.getLong(4));
				item.setStatus(c.getInt(5));
				item.setSummary(c.getString(6));
				item.setContent(c.getString(7));
				item.setUnreadCount(c.getInt(8));
				item.setStatus(c.getInt(9));
				item.setSenderName(c.getString(10));
				item.setSenderAvatar(c.getString(11));
				item.setMediaType(c.getString(12));
				item.setExtra(c.getString(13));
				item.setAttachment(c.getString(14)); // schedule time
				raws.add(item);
				c.moveToNext();
			}
			
			final Context context = host.getContext();
			// Names are resolved after all rows are read, and the returned list replaces raws.
			raws = ChatListLoader.resolveNames(context, raws, host.getAppId(), UserInfo.getInstance().getUserId());
			for(ChatMessage i : raws) {
				final int localStatus = i.getType();
				final int unreadCount0 = i.getUnreadCount();
				// An item's unread count is added only when its score is 0, and each item with
				// local status -10 adds one more. Example: counts 3 (score 0) and 2 (score 1),
				// plus one item with status -10, give 3 + 1 = 4.
				if ((unreadCount0 > 0) && (i.getScore() == 0)) {
					unreadCount += unreadCount0;
				}
				if (-10 == localStatus) {
					unreadCount += 1;
				}
			}
		}
		// Sent before placeholders are added, so placeholders never affect the count.
		host.sendMessage(this, 1004,
				Integer.valueOf(unreadCount));
		// With no rows every interval gets a placeholder; otherwise only intervals lacking a plan,
		// or today's log, get one.
		if(raws == null || raws.isEmpty()) {
			raws = buildDefaultItems();
		} else {
			fillPlanItems(raws);
		}
		BaseDao.closeCursor(c);
		if(raws != null) {
			// Collections.sort is stable, so sorting by name and then by time leaves items in time
			// order and keeps name order among items whose times compare equal.
			Collections.sort(raws, new AppMsgNameComparator());
			Collections.sort(raws, new AppMsgTimeComparator());
		}
		// The field provider is attached to the host before the adapter is built around it; both
		// are made once.
		if (adapter == null) {
			final Context context = host.getContext();
			if (helper == null) {
				helper = new AppMsgFieldProvider();
				helper.attachHost(getHost());
			}
			final AppMsgFieldProvider infoProvider = helper;
			adapter = new AppMsgListAdapter2(
					this, context, infoProvider);
			setListAdapter(adapter);
		}

		adapter.setItems(raws);
		adapter.notifyDataSetChanged();
		// Ends any pull gesture in progress, whether the load came from a refresh or from a child
		// event.
		pageScrollView.onRefreshComplete();
	}

	/**
	 * Builds one plan placeholder per interval, labelled "not planned" once the interval has ended
	 * and "add plan" otherwise. A log placeholder follows a daily interval that starts today, but
	 * only when the viewed member is the current user. With no intervals yet the list is empty.
	 * Example: if one of the seven daily intervals starts today, viewing yourself gives eight plan
	 * placeholders and one log placeholder.
	 */
	private ArrayList<ChatMessage> buildDefaultItems() {
		final ArrayList<ChatMessage> result = new ArrayList<ChatMessage>();
		if(planDays == null) {
			return result;
		}
		final Context context = getHost().getContext();
		final Date date = new Date();
		for(TimeInterval i : planDays) {
			ChatMessage iItem = new ChatMessage();
			result.add(iItem);
			if(i.getEndTime().before(date)) {// not plan
				iItem.setNickname(context.getString(R.string.not_plan_data_title));
			} else {
				iItem.setNickname(context.getString(R.string.add_plan_title));
			}
			// Media type "13" marks plan placeholders and "14" log placeholders. Both carry the
			// interval start, formatted by formatFullTime, as their attachment so clicks can match
			// them back to an interval.
			iItem.setExtra(String.valueOf(i.getType()));
			iItem.setMediaType("13");
			final int type = i.getType();
			iItem.setAttachment(TimeFormatUtil.formatFullTime(i.getStartTime()));
			if(type == 0) {// only daily. do not show month, and other user time 
				if(StringUtil.equalsNonNull(resolveContactId(), UserInfo.getInstance().getUserId())
						&& isToday(i.getStartTime())) { // only today's log
					iItem = new ChatMessage();
					result.add(iItem);
					iItem.setNickname(context.getString(R.string.add_log_title));
					iItem.setMediaType("14");
					iItem.setAttachment(TimeFormatUtil.formatFullTime(i.getStartTime()));
				}
			}
		}
		return result;
	}

	/**
	 * Adds placeholders to a non-empty result for each interval that lacks a plan item and, for a
	 * daily interval starting today, a log item. Relies on planDays being set, which holds
	 * whenever the cursor returned rows.
	 */
	private void fillPlanItems(ArrayList<ChatMessage> items) {
		final Context context = getHost().getContext();
		final Date date = new Date();
		for(TimeInterval i : planDays) {
			final int type = i.getType();
			boolean scheOk = false;
			boolean logOk = false;

			final Calendar cal = Calendar.getInstance();
			cal.setTime(i.getEndTime());
			for(ChatMessage j : items) {
				final String sche_type = j.getExtra();
				// A type 1 or 2 interval is covered by any item whose extra equals its type. These
				// intervals never need a log, so logOk is set whichever way an item compares.
				if(2 == type || 1 == type) {
					if(String.valueOf(type).equals(sche_type)) {
						scheOk = true;
						logOk = true;
						break;
					} else {
						logOk = true;
						continue;
					}
				}
				// Daily intervals match by calendar day and plan type. Example: an interval ending
				// on the 12th is covered by an item timed on the 12th with extra "0", but not by
				// one with extra "1".
				final Calendar cal2 = Calendar.getInstance();
				final String scheTimeStr = j.getAttachment();
				Date scheTime = TimeFormatUtil.parseGmtTime(scheTimeStr);
				cal2.setTime(scheTime);
				if ((cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
						&& (cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
						&& (cal.get(Calendar.DATE) == cal2.get(Calendar.DATE))
						&& (String.valueOf(type).equals(sche_type))) { // day plan:
					scheOk = true;
				}
				// When another member is viewed and the interval starts today, the log counts as
				// present so no log placeholder is offered. Otherwise hasLogEntry looks for a "14"
				// item with the same start.
				if(!StringUtil.equalsNonNull(resolveContactId(), UserInfo.getInstance().getUserId())
						&& isToday(i.getStartTime())) { // not self, only today's log
					logOk = true;
				} else {
					logOk = hasLogEntry(items, i);
				}
				// The search stops at the first matching plan, so logOk keeps the value computed
				// at that item.
				if(scheOk) {
					break;
				}
			}
			if(!scheOk) {
				ChatMessage scheMsg = new ChatMessage();
				// Type 1 and 2 placeholders go to the front and daily ones to the end; the later
				// stable sorts keep this order only among items they rank equal.
				if(2 == type || 1 == type) {
					items.add(0, scheMsg);
				} else {
					items.add(scheMsg);
				}
				// Labelled by whether the interval's end has passed, as in buildDefaultItems.
				if(cal.getTime().before(date)) {// not plan
					scheMsg.setNickname(context.getString(R.string.not_plan_data_title));
				} else {
					scheMsg.setNickname(context.getString(R.string.add_plan_title));
				}
				scheMsg.setExtra(String.valueOf(i.getType()));
				scheMsg.setMediaType("13");
				scheMsg.setAttachment(TimeFormatUtil.formatFullTime(i.getStartTime()));
			}
			// Only a daily interval starting today can get a log placeholder here, since logOk is
			// always set for types 1 and 2.
			if((!logOk) && isToday(i.getStartTime())) {// only today's log
				ChatMessage scheMsg = new ChatMessage();
				items.add(scheMsg);
				if(cal.getTime().before(date)) {// not logged
					scheMsg.setNickname(context.getString(R.string.not_log_data_title));
				} else {
					scheMsg.setNickname(context.getString(R.string.add_log_title));
				}
				scheMsg.setMediaType("14");
				scheMsg.setAttachment(TimeFormatUtil.formatFullTime(i.getStartTime()));
			}
		}
	}

	// Whether the plan of the item is not older than yesterday.
	static boolean canEditPlan(PlanListWidget widget, ChatMessage item) {
		// An item is matched to intervals by plan type and formatted start time, and an item
		// matching no interval counts as editable.
		final String plan_type = item.getExtra();
		final String plan_time = item.getAttachment();
		widget.getHost().getContext();
		final Date now = new Date();
		for(TimeInterval i : widget.planDays) {
			if(!StringUtil.equalsNonNull(plan_type, String.valueOf(i.getType()))
					|| !StringUtil.equalsNonNull(TimeFormatUtil.formatFullTime(
							i.getStartTime()), plan_time)) {
				continue;
			}
			// Type 0 intervals are judged by their start, the others by their end, against a
			// cutoff one calendar day before now. Example: at Wednesday 10:00 the cutoff is
			// Tuesday 10:00, so a daily interval starting Tuesday 09:00 returns false and one
			// starting Tuesday 11:00 does not.
			Date time = i.getType() != 0 ? i.getEndTime() : i.getStartTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(now);
			calendar.add(Calendar.DATE, -1);
			if(time.before(calendar.getTime())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when any "14" item carries the same formatted start time as the interval; other media
	 * types are skipped.
	 */
	private boolean hasLogEntry(ArrayList<ChatMessage> items,
			TimeInterval i) {
		getHost().getContext();
		final String dateStr = TimeFormatUtil.formatFullTime(i.getStartTime());
		for(ChatMessage j : items) {
			if("14".equals(j.getMediaType())) {
				if(StringUtil.equalsNonNull(dateStr, j.getAttachment())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares the date-only text from formatDate, so any time on the current day counts.
	 */
	private static boolean isToday(Date date) {
		return TimeFormatUtil.formatDate(new Date()).equals(TimeFormatUtil.formatDate(date));
	}

	@Override
	protected final void onChildEvent(Widget child, int event, Object data) {
		super.onChildEvent(child, event, data);
		// With null data neither event does anything.
		if (data != null) {
			switch (event) {
			// Event 1020 carries a Bundle; absent keys keep their earlier values, so a partial
			// update reuses the previous range.
			case 1020: {
				final Bundle args = (Bundle) data;
				if(args.containsKey("start_time")) {
					startTime = args.getString("start_time");
				}
				if(args.containsKey("end_time")) {
					endTime = args.getString("end_time");
				}
				if(args.containsKey("month_start_time")) {
					monthStartTime = args.getString("month_start_time");
				}
				if(args.containsKey("month_end_time")) {
					monthEndTime = args.getString("month_end_time");
				}
				// Intervals are rebuilt only when a start time is known; the list is cleared and
				// refilled rather than replaced.
				if(!StringUtil.isEmpty(startTime)) {
					if(planDays == null) {
						planDays = new ArrayList<TimeInterval>();
					} else {
						planDays.clear();
					}
					
					final Context context = getHost().getContext();
					final Calendar weeklyCal = Calendar.getInstance();
					weeklyCal.setTime(new Date());
					final int year = weeklyCal.get(Calendar.YEAR);
					// The start is turned from milliseconds into formatted text once. The first
					// interval comes from getDayRange, then seven from buildDayRange with offsets
					// 0 to 6 and the current year.
					String date = TimeFormatUtil.formatFullTimeMillis(Long.parseLong(startTime));
					TimeInterval monthlyInterval = TimeFormatUtil.getDayRange(context, date);
					monthlyInterval.setType(1);
					planDays.add(monthlyInterval);
					for(int i = 0; i < 7; i++) {
						TimeInterval todayInterval = TimeFormatUtil.buildDayRange(context, date, i, year);
						todayInterval.setType(0); // daily planning
						planDays.add(todayInterval);
					}
				}
				// Message 2 is queued before 1, so the loader starts before the "3008" request is
				// sent; both run after this event returns.
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(1);
				break;
			}
			// Event 1021 switches the viewed member and reloads with the current range.
			case 1021: {
				contactId = (String) data;
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(1);
				break;
			}
			}
		}
	}

	@Override
	protected final void onPullListReady(MFPullToRefreshListView p) {
		super.onPullListReady(p);
		final Context context = getHost().getContext();
		p.setPullLabel(context
				.getString(R.string.pull_to_refresh_plan_pull_label));
		p.setReleaseLabel(context
				.getString(R.string.pull_to_refresh_plan_release_label));
		p.setRefreshingLabel(context
				.getString(R.string.pull_to_refresh_plan_refreshing_label));
	}

	/**
	 * Sends code 1028, the code PlanPullListener sends when a scroll ends.
	 */
	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		loadingMore = false;
		getHost().sendMessage(this, 1028);
	}

	/**
	 * The error reason becomes the search keyword of the reload queued here and stays until
	 * onLoadRecovered clears it.
	 */
	@Override
	public final void onLoadError(String reason) {
		super.onLoadError(reason);
		searchKeyword = reason;
		handler.sendEmptyMessage(2);
	}

	@Override
	public final void onLoadRecovered() {
		super.onLoadRecovered();
		searchKeyword = null;
		handler.sendEmptyMessage(2);
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2: {
			if (loader == null) {
				loader = new ContactLoaderCallbacks(getHost(), this,
						false, true, false, false);
			}
			loader.startLoading();
			break;
		}
		case 1: {
			// Both ends of the range are required. The latest message for that member and range,
			// if any, supplies the create time.
			if(!StringUtil.isEmpty(startTime) 
					&& !StringUtil.isEmpty(endTime)) {
				WidgetEnvironment host = getHost();
				AppMsg info = AppMsg.findLatestByMemberInTimeRange(host.getContext(),
						host.getAppId(),
						UserInfo.getInstance().getUserId(),
						resolveContactId(),
						startTime, endTime, "to");
				MqttMessage mqtt = new MqttMessage();
				mqtt.setAppId(host.getAppId());
				// The request carries the range as a "start" and an "end" ScheduleItem, each
				// converted from milliseconds to formatted time, and the viewed member's id as
				// content.
				mqtt.setType("3008");
				List<ScheduleItem> times = new ArrayList<ScheduleItem>();
				ScheduleItem sItem1 = new ScheduleItem();
				sItem1.setType("start");
				sItem1.setSetTime(TimeFormatUtil.formatFullTimeMillis(Long.parseLong(startTime)));
				times.add(sItem1);
				
				ScheduleItem sItem2 = new ScheduleItem();
				sItem2.setType("end");
				sItem2.setSetTime(TimeFormatUtil.formatFullTimeMillis(Long.parseLong(endTime)));
				times.add(sItem2);
				mqtt.setTimes(times);
				mqtt.setContent(resolveContactId());
				if(info != null) {
					mqtt.setCreateTime(TimeFormatUtil.formatFullTimeMillis(info.getCreateTimestamp()));
				}
				NetworkUtils2.prepareMessage(mqtt);
				sendRequest(mqtt);
			}
			// firstLoad turns false after the first message 1, whether or not a request went out,
			// and refresh is allowed from then on.
			if(firstLoad) { 
				firstLoad = !firstLoad;
			}
			break;
		}
		default:
		}
		return false;
	}

	@Override
	protected final boolean hasPullHeader() {
		return false;
	}

	@Override
	protected final boolean hasHeaderPull() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on header rows (negative index) are ignored. The item is fetched by raw position,
		// which the list maps past its headers.
		if (parent instanceof ListView) {
			final int index = position
					- ((ListView) parent).getHeaderViewsCount();
			if (index < 0) {
				return;
			}
		}
		final ChatMessage msg = (ChatMessage) parent
				.getItemAtPosition(position);
		if (msg != null) {
			final String itemId = msg.getContent();
			final String fromUserId = msg.getContactId();
			final String mediaType = msg.getMediaType();
			final int type = msg.getType();

			final String summary = msg.getSummary();
			// Placeholders have neither content nor summary, so only they take this branch; real
			// items fall through to handleItemAction.
			if (StringUtil.isEmpty(itemId) && StringUtil.isEmpty(summary)) {
				final String plan_type = msg.getExtra();
				final String plan_time = msg.getAttachment();
				final WidgetEnvironment host = getHost();
				host.getContext();
				final Date now = new Date();
				// A plan placeholder opens the selector behavior only if its interval passes the
				// same one-day cutoff as canEditPlan; otherwise the click does nothing. A log
				// placeholder has no extra, so it fails the first test and opens the log behavior
				// when its time matches an interval start.
				for(TimeInterval i : planDays) {
					if(StringUtil.equalsNonNull(plan_type, String.valueOf(i.getType()))
							&& StringUtil.equalsNonNull(TimeFormatUtil.formatFullTime(
									i.getStartTime()), plan_time)) {
						Date time = null;
						if(i.getType() != 0) { // weekly or monthly plan
							time = i.getEndTime();
						} else { // daily plan
							time = i.getStartTime();
						}
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(now);
						calendar.add(Calendar.DATE, -1);
						if(!time.before(calendar.getTime())) {
							final Bundle arguments = new Bundle();
							// The opened behavior receives the interval as JSON and the viewed
							// member's id.
							arguments.putString("plan_time_info", i.toJson());
							arguments.putString("widget_person_selector", resolveContactId());
							WidgetHelper.openBehavior(host, host.getAppId(), host.getMsgId(), selectorId, arguments);
							return;
						}
					} else if(!StringUtil.isEmpty(logBehaviorId)
							&& "14".equals(mediaType)) {
						if(StringUtil.equalsNonNull(TimeFormatUtil.formatFullTime(
								i.getStartTime()), plan_time)) {
							WidgetHelper.openBehavior(host, host.getAppId(),
									host.getMsgId(), logBehaviorId);
							return;
						}
					}
				}
				return;
			}

			handleItemAction(parent, position, fromUserId, itemId, type);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header rows are ignored. Unlike onItemClick, the adapter is indexed by position minus
		// the header count.
		if (parent instanceof ListView) {
			final int index = position
					- ((ListView) parent).getHeaderViewsCount();
			if (index < 0) {
				return false;
			}
		}

		final int index = position
				- ((ListView) parent).getHeaderViewsCount();
		final ChatMessage item = adapter.getItem(index);
		final String fromUserId = item.getContactId();
		final String msgId = item.getContent();
		final int type = item.getType();
		final int localType = item.getStatus();
		// Placeholders have no content, so a long click on one returns false and is not consumed;
		// otherwise handleSendFailure decides.
		if (StringUtil.isEmpty(msgId)) {
			return false;
		}
		return handleSendFailure(fromUserId, type, localType);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.widget_plan_listview;
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// Sends the viewed member's name, or an empty string if none is found, with code 1005 on
		// the first stop only; nothing in this class resets statusRequested.
		if (!statusRequested) {
			statusRequested = true;
			final WidgetEnvironment host = getHost();
			final String status = Contact.getNameById(host.getContext(),
					resolveContactId(),
					UserInfo.getInstance().getUserId());
			host.sendMessage(this,
					1005,
					status != null ? status : "");
		}
	}

	/**
	 * Returns the icon of a plan item.
	 * @param contentType content type of the message
	 * @param attachment plan time
	 * @param extension plan type
	 */
	public static int getIconResId(String contentType, String attachment, String extension) {
		// An empty content type or extension gives a weekday icon from the plan time, or the
		// default icon without one. Content type "7" uses the closed or pressed set, any other the
		// normal set. Extension "0" gives a weekday icon when a time exists, "1" the week icon and
		// "2" the month icon. Example: content type "5", extension "0" and a Friday time give
		// planDayIcons[5].
		int iconRes = 0;
		if(StringUtil.isEmpty(contentType) || StringUtil.isEmpty(extension)) {
			if(!StringUtil.isEmpty(attachment)) {
				iconRes = dayIcons[getWeekdayIndex(attachment)];
			} else {
				iconRes = R.drawable.ic_app_def;
			}
		} else if("7".equals(contentType)) {
			iconRes = R.drawable.ic_day_plan_pressed;
			if(String.valueOf(0).equals(extension)) {
				if(!StringUtil.isEmpty(attachment)) {
					iconRes = planDayClosedIcons[getWeekdayIndex(attachment)];
				}
			} else if(String.valueOf(2).equals(extension)) {
				iconRes = R.drawable.ic_month_plan_pressed;
			} else if(String.valueOf(1).equals(extension)) {
				iconRes = R.drawable.ic_week_plan_pressed;
			}
		} else if(String.valueOf(0).equals(extension)) {
			if(!StringUtil.isEmpty(attachment)) {
				iconRes = planDayIcons[getWeekdayIndex(attachment)];
			} else {
				iconRes = R.drawable.ic_day_plan_normal;
			}
		} else if(String.valueOf(2).equals(extension)) {
			iconRes = R.drawable.ic_month_plan_normal;
		} else if(String.valueOf(1).equals(extension)) {
			iconRes = R.drawable.ic_week_plan_normal;
		} else {
			iconRes = dayIcons[getWeekdayIndex(attachment)];
		}
		return iconRes;
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the 0 to
	 * 6 index the icon arrays use; a Wednesday gives 4 - 1 = 3.
	 */
	public static int getWeekdayIndex(String date) {
		Date mDate = TimeFormatUtil.parseGmtTime(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekday = weekday - 1;
		weekday = weekday < 0 ? 0 : weekday;
		return weekday;
	}

	/**
	 * Sends code 1029, the code PlanPullListener sends when a scroll starts.
	 */
	@Override
	public final void onReload() {
		loadingMore = true;
		getHost().sendMessage(this, 1029);
	}
}
