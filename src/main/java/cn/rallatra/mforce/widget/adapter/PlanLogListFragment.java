/*
 * Lists a member's messages in a plan group and a log group for a time range chosen by a child
 * widget. Event 1020 stores the day and month bounds and builds planItems, the expected time
 * intervals. queryCursor loads messages within those bounds. buildGroups adds any category group
 * that is missing and pads the plan group with an "add plan" placeholder for each interval that
 * has no row. Clicking a placeholder whose interval has not yet passed opens the plan behavior
 * with that interval as JSON. The contact is the current user unless the arguments or event 1021
 * supply one.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class PlanLogListFragment extends ItemCategoryListFragment {
	/**
	 * Column order matters: fillItemFromCursor reads index 13 (AppMsg.extension) and index 14
	 * (MsgTime.time), so inserting or reordering columns shifts those reads.
	 */
	protected static final String[] projection5 = { "DISTINCT AppMsg.msgId",
			"AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus",
			"AppMsg.lastModifyTimestamp", "AppMsg.behaviorId",
			"AppMsg.fromUserId", "AppMsg.contentType",
			"Statictics.unreadCount AS unreadCount", "Child.localStatus",
			"Child.fromUserId", "AppMsg.importance", "AppMsg.status",
			"AppMsg.extension", "MsgTime.time" };
	/**
	 * Range bounds received with event 1020; startTime is parsed as a long in buildPlanItems, so
	 * it must hold a number whenever it is non-empty.
	 */
	private String startTime;
	private String endTime;
	private String monthStartTime;
	private String monthEndTime;
	private String contactId;
	/**
	 * Intervals that should each have a plan row: type 2 for a whole month, type 1 for the start
	 * day, type 0 for the five day ranges built for offsets 0 to 4.
	 */
	private ArrayList<TimeInterval> planItems;
	private String navigationKey;
	/**
	 * Falls back to the current user's id whenever no contact id has been set, and keeps it for
	 * later calls.
	 */
	private String getContactId() {
		if (StringUtil.isEmpty(contactId)) {
			getHost();
			contactId = UserInfo.getInstance().getUserId();
		}
		return contactId;
	}
	/**
	 * Rebuilds planItems from startTime. When startTime equals monthStartTime the range is a
	 * month, giving a single type-2 interval. Otherwise it gives one type-1 day interval followed
	 * by five type-0 intervals, six entries in all. A non-numeric startTime makes parseLong throw
	 * NumberFormatException.
	 */
	private void buildPlanItems() {
		if (planItems == null) {
			planItems = new ArrayList<TimeInterval>();
		}
		planItems.clear();
		Context context = getHost().getContext();
		Calendar dtc = Calendar.getInstance();
		dtc.setTime(new Date());
		// The current year, not the year of startTime, is passed to the range builders.
		int thisYear = dtc.get(Calendar.YEAR);
		String mStartTime = TimeFormatUtil.formatFullTimeMillis(Long
				.parseLong(startTime));
		if (StringUtil.equalsNonNull(startTime, monthStartTime)) {
			TimeInterval ti = TimeFormatUtil.getMonthRange(context,
					mStartTime, thisYear);
			ti.setType(2);
			planItems.add(ti);
		} else {
			TimeInterval ti = TimeFormatUtil.getDayRange(context,
					mStartTime);
			ti.setType(1);
			planItems.add(ti);
			for (int i = 0; i < 5; i++) {
				ti = TimeFormatUtil.buildDayRange(context, mStartTime, i,
						thisYear);
				ti.setType(0);
				planItems.add(ti);
			}
		}
	}
	/**
	 * Builds a header-only group with no messages, count 0 and position 0, used when the cursor
	 * yields no group for a category.
	 */
	private static ChatGroup toCategoryGroup(ContactInfo2 c) {
		ChatGroup group = new ChatGroup();
		ChatSectionInfo info = new ChatSectionInfo();
		info.setName(c.getAvatar());
		info.setKey(c.getRemark());
		info.setLabel(c.getNickname());
		info.setEnabled(c.isStarred());
		info.setPosition(0);
		info.setVisible(c.isBlocked());
		info.setCount(0);
		group.setInfo(info);
		group.setMessages(new ArrayList<ChatMessage>());
		return group;
	}
	/**
	 * Replaces the group's messages with one placeholder per interval. planItems is built on
	 * demand from startTime, and with no startTime the group is left empty.
	 */
	private void fillPlanItems(ChatGroup group) {
		ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();
		group.setMessages(items);
		Context context = getHost().getContext();
		if (planItems == null || planItems.isEmpty()) {
			if (StringUtil.isEmpty(startTime)) {
				return;
			}
			buildPlanItems();
		}
		// Placeholders get the interval type in extra and its formatted start in attachment, the
		// pair onChildClick and addMissingPlanItems match on; content stays unset, which is how
		// onChildClick recognises them.
		for (TimeInterval ti : planItems) {
			ChatMessage item = new ChatMessage();
			items.add(item);
			item.setNickname(context.getString(R.string.add_plan_title));
			item.setExtra(String.valueOf(ti.getType()));
			item.setMediaType("13");
			item.setAttachment(TimeFormatUtil.formatFullTime(ti
					.getStartTime()));
		}
	}
	/**
	 * Appends a placeholder for each interval that has no matching row. Types 2 and 1 match on the
	 * type in extra alone, and type 0 matches on the formatted start time in attachment. For
	 * example, with one type-1 and five type-0 intervals, rows with extra "1" plus one matching
	 * day start lead to four added placeholders.
	 */
	private void addMissingPlanItems(ArrayList<ChatMessage> items) {
		Context context = getHost().getContext();
		for (TimeInterval ti : planItems) {
			int tiType = ti.getType();
			String tiStartTime = TimeFormatUtil.formatFullTime(ti
					.getStartTime());
			boolean found = false;
			for (ChatMessage item : items) {
				if (2 == tiType || 1 == tiType) {
					String itemType = item.getExtra();
					if (String.valueOf(tiType).equals(itemType)) {
						found = true;
						break;
					}
				} else {
					String itemTime = item.getAttachment();
					if (StringUtil.equalsNonNull(tiStartTime, itemTime)) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				ChatMessage item = new ChatMessage();
				items.add(item);
				item.setNickname(context.getString(R.string.add_plan_title));
				item.setExtra(String.valueOf(ti.getType()));
				item.setMediaType("13");
				item.setAttachment(TimeFormatUtil.formatFullTime(ti
						.getStartTime()));
			}
		}
	}
	@Override
	protected final ReplyItemAdapter createItemAdapter() {
		return new PlanItemAdapterHelper(this);
	}
	@Override
	protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
		return new PlanTypeSelector(this);
	}
	@Override
	protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
		return new PlanCategorySelector(this);
	}
	@Override
	protected final String[] getProjection() {
		return projection5;
	}
	/**
	 * Returns null until event 1020 provides a start time, so nothing is queried before a range is
	 * chosen.
	 */
	@Override
	public final Cursor queryCursor() {
		if (!StringUtil.isEmpty(startTime)) {
			WidgetEnvironment host = getHost();
			String appId = host.getAppId();
			String userId = UserInfo.getInstance().getUserId();
			return MessageQueries.queryStartedMsgsForMember(host.getContext(),
					projection5, appId, getSearchKey(), getSortOrder(), userId,
					startTime, endTime, monthStartTime, monthEndTime,
					getContactId());
		} else {
			return null;
		}
	}
	@Override
	protected final View loadView(View cachedView, LayoutInflater inflater,
			ViewGroup container) {
		// Runs only for a fresh view: takes the contact id from the arguments, sends the contact's
		// name to the host under topic 1005 (empty when the name is null), and reads the
		// navigation key onChildClick opens.
		if (cachedView == null) {
			cachedView = super.loadView(cachedView, inflater, container);
			WidgetEnvironment host = getHost();
			Bundle bundle = host.getArguments();
			if (bundle != null) {
				contactId = bundle.getString("contact_id");
			}
			Contact c = Contact.getContactById(host.getContext(),
					getContactId(), UserInfo.getInstance().getUserId());
			if (c != null) {
				String nick = c.getName();
				host.sendMessage(this, 1005,
						nick == null ? "" : nick);
			}
			navigationKey = WidgetHelper.getBehaviorId(getProperty());
		}
		return cachedView;
	}
	@Override
	protected final SectionKeyProvider<ChatMessage> createGroupAdapter(
			ArrayList<ChatMessage> msgs) {
		return new PlanCategoryKeyResolver(this);
	}
	/**
	 * Makes sure both category groups exist. If the cursor yields no groups, one empty group is
	 * created per category in the map, plan first. Otherwise groups are matched by label: a
	 * missing plan group is inserted at index 0 and a missing log group is appended.
	 */
	@Override
	public final ArrayList<ChatGroup> buildGroups(Cursor csr) {
		ArrayList<ChatGroup> groups = super.buildGroups(csr);
		HashMap<String, ContactInfo2> map = getCategoryMap();
		if ((groups == null || groups.isEmpty()) && map != null
				&& !map.isEmpty()) {
			groups = new ArrayList<ChatGroup>();
			if (map.containsKey("planItemCategory")) {
				groups.add(toCategoryGroup(map.get("planItemCategory")));
			}
			if (map.containsKey("logItemCategory")) {
				groups.add(toCategoryGroup(map.get("logItemCategory")));
			}
		} else if (map != null && !map.isEmpty()) {
			boolean hasPlans = false;
			boolean hasLogs = false;
			for (ChatGroup group : groups) {
				String key = group.getInfo().getLabel();
				if ("planItemCategory".equals(key)) {
					hasPlans = true;
				}
				if ("logItemCategory".equals(key)) {
					hasLogs = true;
				}
			}
			if (!hasPlans && map.containsKey("planItemCategory")) {
				groups.add(0, toCategoryGroup(map.get("planItemCategory")));
			}
			if (!hasLogs && map.containsKey("logItemCategory")) {
				groups.add(toCategoryGroup(map.get("logItemCategory")));
			}
		}
		// The plan group is taken to be at index 0; it receives the full placeholder set when it
		// has no messages, and only the missing ones otherwise.
		if (map != null && !map.isEmpty()
				&& map.containsKey("planItemCategory") && groups != null
				&& !groups.isEmpty()) {
			ChatGroup plansGroup = groups.get(0);
			ArrayList<ChatMessage> items = plansGroup.getMessages();
			if (items == null || items.isEmpty()) {
				fillPlanItems(plansGroup);
			} else {
				addMissingPlanItems(items);
			}
		}
		return groups;
	}
	/**
	 * Extra and attachment come from columns 13 and 14, so real rows can be compared with the
	 * interval type and start time that the placeholders carry.
	 */
	@Override
	protected final void fillItemFromCursor(Cursor csr, ChatMessage item) {
		super.fillItemFromCursor(csr, item);
		item.setExtra(csr.getString(13));
		item.setAttachment(csr.getString(14));
	}
	@Override
	protected final void onChildEvent(Widget source, int topic, Object args) {
		super.onChildEvent(source, topic, args);
		if (args == null) {
			return;
		}
		switch (topic) {
		case 1020: {
			Bundle bundle = (Bundle) args;
			if (bundle.containsKey("start_time")) {
				startTime = bundle.getString("start_time");
			}
			if (bundle.containsKey("end_time")) {
				endTime = bundle.getString("end_time");
			}
			if (bundle.containsKey("month_start_time")) {
				monthStartTime = bundle.getString("month_start_time");
			}
			if (bundle.containsKey("month_end_time")) {
				monthEndTime = bundle.getString("month_end_time");
			}
			// planItems is rebuilt only when a start time is known; otherwise the earlier
			// intervals stay in place.
			if (!StringUtil.isEmpty(startTime)) {
				buildPlanItems();
			}
			notifyDataChanged();
		}
			break;
		case 1021: {
			contactId = (String) args;
			notifyDataChanged();
		}
			break;
		}
	}
	@Override
	protected final ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groups) {
		return new PlanItemListAdapter(this, getHost().getContext(),
				groups, getCategoryHelper());
	}
	/**
	 * Only rows with empty content, the placeholders, open the plan behavior, and only for the
	 * interval whose type and formatted start both match the row.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		ChatMessage item = (ChatMessage) getAdapter().getChild(groupPosition,
				childPosition);
		if (item != null && StringUtil.isEmpty(item.getContent())) {
			String itemType = item.getExtra();
			String itemTime = item.getAttachment();
			WidgetEnvironment host = getHost();
			host.getContext();
			Date now = new Date();
			for (TimeInterval ti : planItems) {
				String tiStartTime = TimeFormatUtil.formatFullTime(ti
						.getStartTime());
				if (StringUtil.equalsNonNull(tiStartTime, itemTime)
						&& StringUtil.equalsNonNull(itemType,
								String.valueOf(ti.getType()))) {
					Date deadline;
					// Month and start-day intervals stay open until their end, day intervals only
					// until their start. For example, at 15:00 a type-0 interval starting today at
					// 00:00 is not before yesterday 15:00 and opens, while one starting yesterday
					// at 00:00 is skipped.
					if (ti.getType() != 0) {
						deadline = ti.getEndTime();
					} else {
						deadline = ti.getStartTime();
					}
					Calendar c = Calendar.getInstance();
					c.setTime(now);
					c
							.add(Calendar.DAY_OF_MONTH,
									-1);
					Date yesterday = c.getTime();
					if (!deadline.before(yesterday)) {
						Bundle bundle = new Bundle();
						bundle.putString("plan_time_info", ti.toJson());
						WidgetHelper.openBehavior(host, host.getAppId(), host
								.getMsgId(), navigationKey, bundle);
						// Stops at the first match, so one click opens at most one behavior.
						break;
					}
				}
			}
		}
		return super.onChildClick(parent, view, groupPosition, childPosition, id);
	}
	/**
	 * Opens the behavior named by the clicked group's key, then returns the base class's result.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		WidgetEnvironment host = getHost();
		ChatSectionInfo group = (ChatSectionInfo) getAdapter().getGroup(
				groupPosition);
		if (group != null) {
			String typeName = group.getKey();
			WidgetHelper.openBehavior(host, host.getAppId(), host.getMsgId(),
					typeName);
		}
		return super.onGroupClick(parent, v, groupPosition, id);
	}
}
