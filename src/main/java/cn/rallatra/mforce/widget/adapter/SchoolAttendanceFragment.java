/*
 * Shows attendance members in an expandable list split into absent, in-school and leave sections.
 * loadView turns the widget's child nodes into a shared map of section configs. initFooter wires
 * the click listeners and starts loader 20008. onLoadFinished passes the messages through
 * SectionIndexBuilder with three resolvers, rebuilds them as ChatGroups and feeds the adapter.
 * onStart destroys the loader and drops the cached configs, adapter items and helpers.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolAttendanceFragment extends ListWidgetBase implements
		LoaderCallbacks, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	private ExpandableListView expandableList;

	/**
	 * Keyed by section type. ContactInfo2 fields are reused: nickname=type, avatar=title,
	 * starred=collapsed, blocked=showNumber, phone=sort.
	 */
	private HashMap<String, ContactInfo2> groupConfigs;

	@Override
	protected final boolean hasFooter() {
		return false;
	}

	/**
	 * Creates the map lazily so callers never get null. All three resolvers and onLoadFinished
	 * read the same instance through this method.
	 */
	protected final HashMap<String, ContactInfo2> dismissProgress() {
		if (groupConfigs == null) {
			groupConfigs = new HashMap<String, ContactInfo2>();
		}
		return groupConfigs;
	}

	@Override
	protected final View loadView(View view, LayoutInflater inflater,
			ViewGroup container) {
		// Configs are built only when a new view is inflated; an existing view is returned
		// untouched.
		if (view == null) {
			view = super.loadView(view, inflater, container);
			WidgetNode node = getProperty();
			parentId = WidgetHelper.getBehaviorId(node);
			if (node != null && node.hasChildren()) {
				for (WidgetNode child : node.getChildren()) {
					String type = child.getType();
					// Only these three types become sections. A repeated type overwrites the
					// earlier config for that type.
					if ("absentSchoolList".equals(type)
							|| "inSchoolList".equals(type)
							|| "leaveSchoolList".equals(type)) {
						ContactInfo2 contact = new ContactInfo2();
						// 键值
						contact.setNickname(type);
						if (child.hasKey("title")) {
							contact.setAvatar(WidgetHelper.getTitle(child));
						}
						if (WidgetHelper.isTrueProperty(child, "collapsed")) {
							contact.setStarred();
						}
						if (WidgetHelper.isTrueProperty(child, "showNumber")) {
							contact.setBlocked();
						}
						if (child.hasKey("sort")) {
							// 排序
							contact.setPhone(child.getString("sort"));
						}
						dismissProgress().put(type, contact);
					}
				}
			}
		}
		return view;
	}

	@Override
	protected final void initFooter(ViewGroup container) {
		super.initFooter(container);
		expandableList = (ExpandableListView) getListContainer();
		expandableList.setOnChildClickListener(this);
		expandableList.setOnGroupClickListener(this);
		WidgetHelper.initLoader(getHost(), 20008, this);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		WidgetHelper.destroyLoader(getHost(), 20008);
		if (groupConfigs != null) {
			groupConfigs.clear();
			groupConfigs = null;
		}
		if (adapter != null) {
			adapter.clearItems();
		}
		if (provider != null) {
			provider = null;
		}
		if (subtitleResolver != null) {
			subtitleResolver = null;
		}
		if (statusResolver != null) {
			statusResolver = null;
		}
		if (keyResolver != null) {
			keyResolver = null;
		}
	}

	private String parentId;

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Given the loader's columns, summary holds memberUserId, contactId holds msgId, nickname
		// holds userName and extra holds memberId. Returning false leaves the list's default click
		// handling in place.
		Object object = adapter.getChild(groupPosition, childPosition);
		if (object != null && object instanceof ChatMessage) {
			ChatMessage message = (ChatMessage) object;
			final WidgetEnvironment host = getHost();
			Bundle args = new Bundle();
			args.putString("contact_id", message.getSummary());
			args.putString("msg_id", message.getContactId());
			args.putString("caption_title", message.getNickname());
			args.putString("person_id", message.getExtra());
			args.putBoolean("observe_app_behavior_id_changing", false);
			WidgetHelper.openBehavior(host, host.getAppId(), host.getMsgId(),
					parentId, args);
		}
		return false;
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
		WidgetEnvironment host = getHost();
		// The host's msgId becomes the loader's selection, appId its accountId, and the current
		// user its ownerId.
		return new AttendanceLoader(host.getContext(), host.getMsgId(),
				host.getAppId(), UserInfo.getInstance().getUserId());
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// The click is consumed, so the group cannot toggle, when isEnabled is false. isEnabled
		// comes from the "collapsed" property, so only sections marked collapsed can be opened and
		// closed.
		return !((ChatSectionInfo) adapter.getGroup(groupPosition))
				.isEnabled();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		List<ChatMessage> messages = (List<ChatMessage>) data;
		if (messages != null && !messages.isEmpty()) {
			ArrayList<ChatGroup> groups = new ArrayList<ChatGroup>();
			HashMap<String, ContactInfo2> map = dismissProgress();
			ArrayList<Object> mixed = new ArrayList<Object>();
			mixed.addAll(messages);
			// 做分组
			if (!mixed.isEmpty()) {
				if (keyResolver == null) {
					keyResolver = new GroupKeyResolver(this);
				}
				final GroupKeyResolver keyProvider = keyResolver;
				if (subtitleResolver == null) {
					subtitleResolver = new SubtitleResolver(this);
				}
				final SubtitleResolver labelProvider = subtitleResolver;
				if (statusResolver == null) {
					statusResolver = new StatusKeyResolver(this);
				}
				final StatusKeyResolver statusProvider = statusResolver;
				// The loop below expects mixed to hold String header keys, each followed by its
				// messages.
				SectionIndexBuilder.build(mixed, keyProvider, labelProvider,
						statusProvider);
			}
			if (!mixed.isEmpty()) {
				ArrayList<ChatMessage> list = null;
				for (Object item : mixed) {
					// Each String starts a new group. Messages before the first header have list
					// null and are dropped. A header key missing from the map still makes a group,
					// but its info has no name or label.
					if (item instanceof String) {
						list = new ArrayList<ChatMessage>();
						ChatGroup group = new ChatGroup();
						ChatSectionInfo info = new ChatSectionInfo();
						String key = (String) item;
						if (map.containsKey(key)) {
							ContactInfo2 contact = map.get(key);
							info.setName(contact.getAvatar());
							info.setEnabled(contact.isStarred());
							info.setVisible(contact.isBlocked());
							info.setLabel(key);
						}
						group.setInfo(info);
						group.setMessages(list);
						groups.add(group);
					} else {
						if (list != null) {
							list.add((ChatMessage) item);
						}
					}
				}
			}
			// The first load creates the provider and adapter. Later loads swap in the new groups
			// and reuse both.
			if (adapter == null) {
				Context context = getHost().getContext();
				if (provider == null) {
					provider = new StudentInfoProvider();
					provider.attachHost(getHost());
				}
				adapter = new AttendanceListAdapter(context, groups, provider);
				setExpandableAdapter(adapter);
			} else {
				adapter.setItems(groups);
				adapter.notifyDataSetChanged();
				setExpandableAdapter(adapter);
			}
			final int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				Object group = adapter.getGroup(i);
				if (group instanceof ChatSectionInfo) {
					ChatSectionInfo info = (ChatSectionInfo) group;
					// A section is expanded when it cannot be toggled or when its count is above
					// zero. For example, a collapsible section with zero members stays closed.
					if (!info.isEnabled() || info.getCount() > 0) {
						expandableList.expandGroup(i);
					}
				} else {
					expandableList.expandGroup(i);
				}
			}
		} else {
			// Null or empty data detaches the adapter, so the list shows nothing.
			setExpandableAdapter((BaseExpandableListAdapter) null);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.widget_expand_listview;
	}

	private GroupKeyResolver keyResolver;
	private SubtitleResolver subtitleResolver;
	private StatusKeyResolver statusResolver;
	private StudentInfoProvider provider;
	private AttendanceListAdapter adapter;
}
