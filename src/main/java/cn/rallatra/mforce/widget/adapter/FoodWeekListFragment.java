/*
 * Shows a food plan as an expandable list with one row per day. loadView fixes the date range and
 * queryCursor loads messages inside it. buildGroups turns each cursor row into a ChatMessage, adds
 * a placeholder row for every day without one, lets SectionIndexBuilder mix section keys into the
 * list, and folds that list into groups. onReload moves the start a week earlier and reloads.
 * Clicks record the chosen day's date and title, which travel in the bundle when a message is
 * opened.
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
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FoodWeekListFragment extends ItemCategoryListFragment implements
		Handler.Callback {
	/**
	 * Indexed 0 for Sunday through 6 for Saturday, matching Calendar.DAY_OF_WEEK minus one in
	 * getWeekIcon.
	 */
	protected static final int[] weekIcons = new int[] {
			R.drawable.ic_plan_sunday, R.drawable.ic_plan_monday,
			R.drawable.ic_plan_tuesday, R.drawable.ic_plan_wednesday,
			R.drawable.ic_plan_thursday, R.drawable.ic_plan_friday,
			R.drawable.ic_plan_saturday, };

	/**
	 * fillItemFromCursor reads these fourteen columns by position 0 to 13, so any column added or
	 * moved here must be mirrored there.
	 */
	protected static final String[] projection3 = new String[] {
			" DISTINCT AppMsg.msgId", "AppMsg.summary", "AppMsg.preview",
			"AppMsg.localStatus", "AppMsg.lastModifyTimestamp",
			"AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
			"Statictics.unreadCount AS unreadCount",
			"Child.localStatus", "Child.fromUserId", "AppMsg.status",
			"AppMsg.extension", "MsgTime.time" };

	/**
	 * Callback is this fragment: buildGroups sends message 1, and handleMessage turns it into
	 * onRefreshRequested on the handler's thread.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Attachment date and nickname of the last clicked or long-clicked child; sent as "end_time"
	 * and "caption_title" when a message is opened.
	 */
	private String selectedEndTime;

	private String selectedTitle;

	/**
	 * Providers created on first use and then reused for every build of the section index.
	 */
	protected SectionKeyProvider<ChatMessage> loaderCallbacks;
	protected SectionLabelProvider<ChatMessage> groupKeyResolver;
	protected SectionHeaderProvider<ChatMessage> childKeyResolver;

	/**
	 * startDate is set in loadView and moved back by onReload; endDate is set only in loadView.
	 * The Text forms are millisecond strings given to the query.
	 */
	private Date startDate;
	private Date endDate;
	private String startDateText;
	private String endDateText;

	/**
	 * Behavior id read from the widget property; placeholder rows for days not yet past carry it
	 * as their content.
	 */
	private String defaultAvatar;

	@Override
	protected final void onRefreshRequested() {
		// Only completes the pull indicator; it loads no data.
		PullToRefreshAdapterViewBase pullToRefreshAdapterViewBase = getPullListView();
		if (pullToRefreshAdapterViewBase != null) {
			pullToRefreshAdapterViewBase.onRefreshComplete();
		}
	}

	@Override
	protected final boolean hasFooter() {
		return false;
	}

	@Override
	protected final ReplyItemAdapter createItemAdapter() {
		return new FoodCursorTask();
	}

	@Override
	protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
		if (groupKeyResolver == null) {
			groupKeyResolver = new DayKeyResolver();
		}
		return groupKeyResolver;
	}

	@Override
	protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
		if (childKeyResolver == null) {
			childKeyResolver = new CategoryKeyResolver(this);
		}
		return childKeyResolver;
	}

	@Override
	protected final String[] getProjection() {
		return projection3;
	}

	@Override
	protected final String getSortOrder() {
		// queryCursor passes the same literal instead of calling this method, so the two must be
		// changed together.
		return "MsgTime.time,AppMsg.extension DESC,AppMsg.status";
	}

	@Override
	public final Cursor queryCursor() {
		WidgetEnvironment environment = getHost();
		// Filters by app, search key, current user and the startDateText to endDateText window, so
		// loadView must have set those strings first.
		return MessageQueries.queryStartedMsgs(environment.getContext(),
				projection3, environment.getAppId(), getSearchKey(),
				"MsgTime.time,AppMsg.extension DESC,AppMsg.status",
				UserInfo.getInstance().getUserId(),
				startDateText, endDateText);
	}

	@Override
	protected final View loadView(View contentView, LayoutInflater inflater,
			ViewGroup parent) {
		// The range is computed only on first inflation; later calls with an existing view keep
		// any startDate that onReload has moved.
		if (contentView == null) {
			startDate = TimeFormatUtil.getWeekStartNow();
			Calendar date = Calendar.getInstance();
			date.setTime(startDate);
			date.add(Calendar.DATE, 7);
			Context context = getHost().getContext();
			// endDate is derived from the date seven days after startDate, so the range covers
			// more than the current week.
			endDate = TimeFormatUtil.getSundayOf(date.getTime());
			startDateText = String.valueOf(TimeFormatUtil
					.getTimeMillis(TimeFormatUtil.formatFullTimeMillis(startDate
							.getTime())));
			endDateText = String.valueOf(TimeFormatUtil
					.getTimeMillis(TimeFormatUtil.formatFullTime(endDate)));
			defaultAvatar = WidgetHelper.getBehaviorId(getProperty());

			// The dates and defaultAvatar are all set before the base inflation runs.
			contentView = super.loadView(contentView, inflater, parent);
		}
		return contentView;
	}

	@Override
	protected final SectionKeyProvider<ChatMessage> createGroupAdapter(
			ArrayList<ChatMessage> items) {

		if (loaderCallbacks == null) {
			WidgetEnvironment environment = getHost();
			loaderCallbacks = new WeekCategoryResolver(this, environment.getContext());
		}

		return loaderCallbacks;
	}

	@Override
	public final ArrayList<ChatGroup> buildGroups(Cursor cursor) {
		// Sent before any work is done, so the pull indicator is completed even when the cursor is
		// empty.
		handler.sendEmptyMessage(1);
		ArrayList<ChatGroup> groups;
		ChatSectionInfo groupInfo = null;
		ArrayList<ChatMessage> groupItems = null;

		long time = SystemClock.uptimeMillis();
		// 初始化返回值
		groups = new ArrayList<ChatGroup>();
		// Section settings keyed by section code; read below to fill each group's info.
		HashMap<String, ContactInfo2> memberSections = getCategoryMap();
		ArrayList<ChatMessage> items = null;
		ArrayList<ChatMessage> items2 = null;
		ArrayList sections = new ArrayList();
		// Rows are read in sort order; a null or empty cursor leaves items2 null, which selects
		// the all-placeholder branch.
		if (cursor != null && cursor.getCount() > 0) {
			items2 = new ArrayList<ChatMessage>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ChatMessage info = new ChatMessage();
				fillItemFromCursor(cursor, info);
				items2.add(info);
				cursor.moveToNext();
			}
		}
		// Both branches aim at one row per day; fillMissingDays returns its input unchanged when
		// the count already equals the number of days.
		if (items2 != null && !items2.isEmpty()) {
			items = fillMissingDays(items2);
		} else {
			items = createDayPlaceholders();
		}
		sections.addAll(items);
		if (!sections.isEmpty()) {
			// The loop below treats each String in sections as the start of a new group and every
			// other entry as a ChatMessage of the latest group; the three providers given here
			// shape that list.
			SectionIndexBuilder.build(sections, createGroupAdapter(sections),
					loadFirstPage(), updateFooterState());
		}
		if (sections != null && !sections.isEmpty()) {
			WidgetEnvironment environment = getHost();
			Context context = environment.getContext();
			for (Object item : sections) {
				if (item instanceof String) {
					groupInfo = new ChatSectionInfo();
					groupItems = new ArrayList<ChatMessage>();
					ChatGroup group = new ChatGroup();
					group.setInfo(groupInfo);
					group.setMessages(groupItems);
					groups.add(group);

					String code = (String) item;
					// 如果已经存在Contact信息，则加入到Info中
					if (memberSections.containsKey(code)) {
						ContactInfo2 contif = memberSections.get(code);
						groupInfo.setName(contif.getAvatar());
						groupInfo.setEnabled(contif.isStarred());
						groupInfo.setVisible(contif.isBlocked());
						groupInfo.setKey(contif.getRemark());

						groupInfo.setLabel(code);
					}
					// Only enabled groups query a message count; the others keep the info's
					// default count.
					if (groupInfo.isEnabled()) {
						groupInfo.setCount(MessageQueries.countMsgsByRole(
								context, environment.getAppId(),
								UserInfo.getInstance().getUserId()));
					}
					continue;
				}

				// Items that come before the first String key have no group and are dropped.
				if (groupItems != null) {
					groupItems.add((ChatMessage) item);
				}
			}

			for (ChatGroup group : groups) {
				// Each group's position is its message count, 0 when it has no list.
				int position = group.getMessages() == null ? 0 : group
						.getMessages().size();
				if ("finishedItemCategory".equals(group.getInfo()
						.getLabel())) {
					onFinishedItems(group.getMessages());
				}
				group.getInfo().setPosition(position);
			}
		}
		return groups;
	}

	/**
	 * Builds one placeholder per day from startDate through endDate. Days whose date is before now
	 * get the empty text; the rest get the add text, defaultAvatar as content and type -15. The
	 * attachment holds the formatted day, which icon lookup and history checks read.
	 */
	private ArrayList<ChatMessage> createDayPlaceholders() {
		Context context = getHost().getContext();
		Date nowDate = new Date();
		ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();
		String start = TimeFormatUtil.formatFullTime(startDate);
		String end = TimeFormatUtil.formatFullTime(endDate);
		// The loop runs the day difference plus one times; a difference of 13 gives 14 rows.
		int diffrent = TimeFormatUtil.getDayDiff(start, end);
		Calendar date = Calendar.getInstance();
		for (int i = 0; i <= diffrent; i++) {
			Date time;
			String timeStr;
			date.setTime(startDate);
			date.add(Calendar.DATE, i);
			time = date.getTime();
			timeStr = TimeFormatUtil.formatFullTime(time);
			ChatMessage item2 = new ChatMessage();
			items.add(item2);
			item2.setNickname(context.getString(
					R.string.widget_food_tittle,
					TimeFormatUtil.formatChineseMonthDay(time)));
			if (time.before(nowDate)) {
				item2.setAvatar(context.getString(R.string.widget_food_empty));
			} else {
				item2.setAvatar(context.getString(R.string.widget_food_add));
				item2.setContent(defaultAvatar);
				item2.setType(-15);
			}
			item2.setAttachment(timeStr);
		}
		return items;
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one gives the array index,
	 * for example Wednesday 4 becomes 3, which selects ic_plan_wednesday.
	 */
	public static int getWeekIcon(String time) {
		int weekIcon = 0;
		Date date = TimeFormatUtil.parseGmtTime(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (--week < 0) {
			week = 0;
		}
		weekIcon = weekIcons[week];
		return weekIcon;
	}

	/**
	 * Covers the days from startDate through endDate, both included. For each day, only the
	 * first item whose attachment equals that day is kept. Items matching no day in the range are
	 * dropped.
	 */
	private ArrayList<ChatMessage> fillMissingDays(
			ArrayList<ChatMessage> oldItems2) {
		if (oldItems2 == null || oldItems2.isEmpty()) {
			return null;
		}
		Context context = getHost().getContext();
		ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();
		String start = TimeFormatUtil.formatFullTime(startDate);
		String end = TimeFormatUtil.formatFullTime(endDate);
		int length = TimeFormatUtil.getDayDiff(start, end);
		// When the count already equals the number of days, the list is returned unchanged,
		// without checking which days it covers.
		if (oldItems2.size() == length + 1) {
			return oldItems2;
		}
		Calendar date = Calendar.getInstance();
		Date now = new Date();
		// Each day of the range is checked against the items in their cursor order.
		for (int i = 0; i <= length; i++) {
			boolean included;
			String timeStr;
			Date time;
			date.setTime(startDate);
			date.add(Calendar.DATE, i);
			time = date.getTime();
			timeStr = TimeFormatUtil.formatFullTime(time);
			included = false;
			for (ChatMessage item2 : oldItems2) {
				// Matching is by exact string, so an item's attachment must use the same format
				// that formatFullTime produces.
				if (StringUtil.equalsNonNull(item2.getAttachment(), timeStr)) {
					items.add(item2);
					included = true;
					break;
				}
			}
			// 没有则加入
			if (!included) {
				// Missing days get the same placeholder shape as createDayPlaceholders; change
				// both together.
				ChatMessage item2 = new ChatMessage();
				items.add(item2);
				item2.setNickname(context.getString(
						R.string.widget_food_tittle,
						TimeFormatUtil.formatChineseMonthDay(time)));
				if (time.before(now)) {
					item2.setAvatar(context
							.getString(R.string.widget_food_empty));
				} else {
					item2.setAvatar(context.getString(R.string.widget_food_add));
					item2.setContent(defaultAvatar);
					item2.setType(-15);
				}
				item2.setAttachment(timeStr);
			}

		}
		return items;
	}

	@Override
	public final void onReload() {
		// startDate goes back seven days and is then snapped with getMondayOf, while endDate and
		// endDateText stay put, so each reload widens the window by one week at the start.
		Calendar date = Calendar.getInstance();
		date.setTime(startDate);
		date.add(Calendar.DATE, -7);
		startDate = date.getTime();
		startDate = TimeFormatUtil.getMondayOf(startDate);
		Context context = getHost().getContext();
		startDateText = String.valueOf(TimeFormatUtil
				.getTimeMillis(TimeFormatUtil.formatFullTimeMillis(startDate
						.getTime())));
		notifyDataChanged();
	}

	@Override
	protected final void fillItemFromCursor(Cursor cursor, ChatMessage info) {
		// Positions follow projection3; position 13, MsgTime.time, becomes the attachment that day
		// matching, icons and history checks all read.
		info.setContactId(cursor.getString(0));
		info.setNickname(cursor.getString(1));
		info.setAvatar(cursor.getString(2));
		info.setType(cursor.getInt(3));
		info.setTimestamp(cursor.getLong(4));
		info.setContent(cursor.getString(5));
		info.setSummary(cursor.getString(6));
		info.setUrl(cursor.getString(7));
		info.setUnreadCount(cursor.getInt(8));
		info.setStatus(cursor.getInt(9));
		info.setSenderName(cursor.getString(10));
		info.setMediaType(cursor.getString(11));
		info.setExtra(cursor.getString(12));
		info.setAttachment(cursor.getString(13));
	}

	@Override
	protected final String getPullHint() {
		Context context = getHost().getContext();
		return context.getString(R.string.widget_food_pull_lable);
	}

	@Override
	protected final boolean hasHeaderPull() {
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run as well.
		switch (msg.what) {
		case 1:
			onRefreshRequested();
			break;
		}
		return false;
	}

	@Override
	protected final boolean isHistoryGroup(ChatSectionInfo groupInfo,
			ChatMessage item) {
		// An item counts as history when its attachment date is before the current moment;
		// groupInfo is not consulted.
		String time = item.getAttachment();
		Date now = new Date();
		Context context = getHost().getContext();
		Date date = TimeFormatUtil.parseGmtTime(time);
		return date.before(now);
	}

	@Override
	protected final ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groups) {
		Context context = getHost().getContext();
		return new FoodListAdapter(this, context, groups, getCategoryHelper());
	}

	@Override
	protected final void openMessage(WidgetEnvironment environment,
			String behaviorId, String msgId, String startUserId) {
		// This path puts both the end time and the title into a new bundle; the bundle variant
		// below adds only the end time to the caller's bundle.
		Bundle bundle = new Bundle();
		bundle.putString("end_time", selectedEndTime);
		bundle.putString("caption_title", selectedTitle);
		WidgetHelper.openBehavior(environment, behaviorId, msgId, startUserId,
				bundle);
	}

	@Override
	protected final void openMessageWithBundle(WidgetEnvironment environment,
			String behaviorId, String msgId, String startUserId, Bundle bundle) {
		if (null == bundle) {
			bundle = new Bundle();
		}
		bundle.putString("end_time", selectedEndTime);
		super.openMessageWithBundle(environment, behaviorId, msgId, startUserId,
				bundle);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Stored before delegating, so the values are already set if the base click handling opens
		// a message.
		ChatMessage item = (ChatMessage) getAdapter().getChild(groupPosition,
				childPosition);
		selectedEndTime = item.getAttachment();
		selectedTitle = item.getNickname();
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent instanceof ExpandableListView) {
			ExpandableListView listView = (ExpandableListView) parent;
			int childPosition = 0;
			int groupPosition = 0;
			// The flat position is converted to a packed group and child; a group row gives child
			// -1 and leaves the stored selection unchanged.
			long flat = listView.getExpandableListPosition(position);
			groupPosition = ExpandableListView.getPackedPositionGroup(flat);
			childPosition = ExpandableListView.getPackedPositionChild(flat);
			if (childPosition != -1) {
				ChatMessage item = (ChatMessage) getAdapter().getChild(
						groupPosition, childPosition);
				if(null != item) {
					selectedEndTime = item.getAttachment();
					selectedTitle = item.getNickname();
				}
			}
		}
		return super.onItemLongClick(parent, view, position, id);
	}
}
