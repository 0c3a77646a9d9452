/*
 * Lists the messages of this app that the current user started, grouped into sections. queryCursor
 * passes personType, "creator" unless the "person_type" argument sets another role, to
 * queryStartedMsgsByCreator with the search key and sort order. Each row adds its extension and
 * time columns to the item. CategoryDateResolver files each message into a section from that time,
 * CategoryKeyResolver4 turns section keys into category names, and PlanListAdapter draws icons
 * from those two values. After each load the unread total is sent to the host as message 1004.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

public class MessageListFragment2 extends ItemCategoryListFragment {

	private String personType;

	/**
	 * Column order matters: fillItemFromCursor reads index 13, AppMsg.extension, and index 14,
	 * MsgTime.time.
	 */
	protected static final String[] PROJECTION = {
			"DISTINCT AppMsg.msgId",
			"AppMsg.summary",
			"AppMsg.preview",
			"AppMsg.localStatus",
			"AppMsg.lastModifyTimestamp",
			"AppMsg.behaviorId",
			"AppMsg.fromUserId",
			"AppMsg.contentType",
			"Statictics.unreadCount AS unreadCount",
			"Child.localStatus",
			"Child.fromUserId",
			"AppMsg.importance",
			"AppMsg.status",
			"AppMsg.extension",
			"MsgTime.time"
	};

	@Override
	protected final String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public final Cursor queryCursor() {
		WidgetEnvironment environment = this.getHost();
		String appId = environment.getAppId();
		String userId = UserInfo.getInstance().getUserId();

		Context context = environment.getContext();
		String[] projection = PROJECTION;
		String distinction = this.searchKey;
		String order = this.getSortOrder();

		// The default is stored in the field, so it holds until loadView reads a "person_type"
		// argument.
		if (StringUtil.isEmpty(personType))
			personType = "creator";

		return MessageQueries.queryStartedMsgsByCreator(context,
				projection, appId, distinction, order,
				userId, personType);
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		if (convertView == null) {
			convertView = super.loadView(convertView, inflater, container);

			WidgetEnvironment environment = this.getHost();
			Bundle bundle = environment.getArguments();
			if (bundle != null) {
				if (bundle.containsKey("caption_title")) {
					String title = bundle.getString("caption_title");
					if (!StringUtil.isEmpty(title)) {
						// A non-empty "caption_title" argument is sent to the host as message
						// 1005.
						environment.sendMessage(this, 1005, title);
					}
				}
				if (bundle.containsKey("person_type")) {
					personType = bundle.getString("person_type");
				}
			}
		}
		return convertView;
	}

	@Override
	protected final ItemGroupAdapter newAdapter(ArrayList<ChatGroup> categoryList) {
		return new PlanListAdapter(this,
				getHost().getContext(), categoryList, this.getCategoryHelper());
	}

	@Override
	protected final void fillItemFromCursor(Cursor cursor, ChatMessage item) {
		super.fillItemFromCursor(cursor, item);
		// Extension becomes the extra and time becomes the attachment; CategoryDateResolver parses
		// that attachment as a GMT time.
		item.setExtra(cursor.getString(13));
		item.setAttachment(cursor.getString(14));
	}

	@Override
	protected final boolean hasPullHeader() {
		return false;
	}

	@Override
	public final void onDataLoaded(Loader<ArrayList<ChatGroup>> loader, ArrayList<ChatGroup> categoryList) {
		super.onDataLoaded(loader, categoryList);

		int unreadCount = 0;
		// An empty load still reports a count of 0 so the host can clear its badge.
		if (categoryList == null || categoryList.isEmpty()) {
			this.getHost().sendMessage(this, 1004,
					Integer.valueOf(unreadCount));
			return;
		}

		for (ChatGroup categoryItem : categoryList) {
			ArrayList<ChatMessage> messages = categoryItem.getMessages();
			if (messages == null || messages.isEmpty())
				continue;

			for (ChatMessage message : messages) {
				int communicationFlag = message.getType();
				int itemCount = message.getUnreadCount();
				// A message adds its unread count only when that count is positive and its score
				// is 0, and a type of -10 adds one more. Example: (3 unread, score 0, type 0) and
				// (2 unread, score 1, type -10) give 3 + 1 = 4.
				if (itemCount > 0 && message.getScore() == 0)
					unreadCount += itemCount;
				if (-10 == communicationFlag)
					unreadCount++;
			}
		}

		this.getHost().sendMessage(this, 1004,
				Integer.valueOf(unreadCount));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Passes the raw loader result to onDataLoaded as a list of groups.
		onDataLoaded(loader, (ArrayList) data);
	}

	@Override
	protected final ReplyItemAdapter createItemAdapter() {
		return new MessageTitleResolver(this);
	}

	@Override
	protected final SectionHeaderProvider<ChatMessage>
	updateFooterState() {
		return new CategoryKeyResolver4(this);
	}

	@Override
	protected final SectionLabelProvider<ChatMessage>
	loadFirstPage() {
		return new SectionCharFormatter();
	}

	@Override
	protected final SectionKeyProvider<ChatMessage>
	createGroupAdapter(ArrayList<ChatMessage> chatList) {
		return new CategoryDateResolver(this);
	}
}
