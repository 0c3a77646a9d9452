/*
 * An expandable list of sales report entries grouped into day, week and month sections. loadView
 * reads the widget's child properties into a cache of per-category settings keyed by category
 * type. Until a load succeeds, onStop sends a type "3007" request. Its reply reaches onStatus,
 * which turns the entries into ChatMessage beans, sections them through the three mapper classes
 * that read the same cache, and hands the groups to the adapter. Child clicks open the configured
 * behaviorId with the entry's details. onStart destroys the sender and drops the cache, the
 * mappers and the adapter's items.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SalesSummaryListFragment extends ListWidgetBase implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        StatusListener {

    private ExpandableListView expandableListView;

    private ReportGroupKeyMapper groupKeyResolver;

    private ReportSubGroupMapper subGroupResolver;

    private ReportCategoryResolver categoryResolver;

    private MessageSender dataLoader;

    /**
     * Category settings keyed by category type, created lazily by dismissProgress and read by the
     * three mapper classes.
     */
    private HashMap<String, ContactInfo2> groupCache;

    private ReportGroupAdapter summaryAdapter;

    private String behaviorId;

    /**
     * Set once a response with code 0 arrives; while it is false, every onStop sends a new load
     * request.
     */
    private boolean refreshed = false;

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    /**
     * Returns the category cache and creates an empty one when it is null, so callers get a map
     * even after onStart has dropped it.
     */
    protected final HashMap<String, ContactInfo2> dismissProgress() {
        if (groupCache == null) {
            groupCache = new HashMap<String, ContactInfo2>();
        }
        return groupCache;
    }

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = super.loadView(rootView, inflater, container);

            WidgetNode root = getProperty();
            // The behavior opened by onChildClick; it stays null when the property lacks the key.
            if (root.hasKey("behaviorId")) {
                behaviorId = root.getString("behaviorId");
            }
            WidgetNode dataNode = getProperty();
            if (dataNode != null && dataNode.hasChildren()) {
                for (WidgetNode item : dataNode.getChildren()) {
                    String groupKey = item.getType();
                    // Only the three category types are cached; all other child nodes are skipped.
                    if (!"salesReportSummaryWeekCategory".equals(groupKey)
                            && !"salesReportSummaryMonthCategory".equals(groupKey)
                            && !"salesReportSummaryDayCategory".equals(groupKey)) {
                        continue;
                    }

                    // ContactInfo2 holds the settings: nickname is the type, avatar the title,
                    // starred the collapsed flag, blocked the showNumber flag and phone the sort
                    // value.
                    ContactInfo2 groupInfo = new ContactInfo2();
                    groupInfo.setNickname(groupKey);
                    if (item.hasKey("title")) {
                        groupInfo.setAvatar(WidgetHelper.getTitle(item));
                    }
                    if (WidgetHelper.isTrueProperty(item, "collapsed")) {
                        groupInfo.setStarred();
                    }
                    if (WidgetHelper.isTrueProperty(item, "showNumber")) {
                        groupInfo.setBlocked();
                    }
                    if (item.hasKey("sort")) {
                        groupInfo.setPhone(item.getString("sort"));
                    }
                    // A later node with the same type replaces an earlier one.
                    dismissProgress().put(groupKey, groupInfo);
                }
            }
        }
        return rootView;
    }
    @Override
    protected final void initFooter(ViewGroup container) {
        super.initFooter(container);

        // The list container must be an ExpandableListView for this cast to succeed.
        expandableListView = (ExpandableListView)getListContainer();
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
    }
	
	@Override
    public final void onStatus(MessageSender sender, int respCode, String msg, Intent data) {
        // codes 0 and 1 both carry a response; 0 also marks the data as loaded
        if (respCode == 0 || 1 == respCode) {

            if (respCode == 0) {
                refreshed = true;
            }
            if (data != null && data.hasExtra("msg_data")) {
                String json = data.getStringExtra("msg_data");
                if (!StringUtil.isEmpty(json)) {
                    MqttMessage content = MqttMessage.parse(json);
                    if (content != null) {
                        List<MqttMessage> children = content.getMfAndroidContentMessageList();
                        if (children != null && !children.isEmpty()) {
                            ArrayList<ChatGroup> adapterItems = new ArrayList<ChatGroup>();

                            ChatGroup currentGroup;
                            ChatSectionInfo carryInfo;

                            HashMap<String, ContactInfo2> keyInfos = dismissProgress();

                            ArrayList<ChatMessage> beans = new ArrayList<ChatMessage>();

                            ChatMessage bean;
                            // Each reply entry becomes a bean. Content holds the behavior id,
                            // extra holds the extension that ReportGroupKeyMapper matches against
                            // week, month or day, nickname holds the title, and avatar holds the
                            // content later sent as time text.
                            for (MqttMessage child : children) {
                                bean = new ChatMessage();
                                bean.setContent(child.getBehaviorId());
                                bean.setExtra(child.getExtension());
                                bean.setNickname(child.getTitle());
                                bean.setAvatar(child.getContent());
                                beans.add(bean);
                            }

                            if (!beans.isEmpty()) {
                                // The mappers are created lazily because onStart sets them to
                                // null.
                                if (groupKeyResolver == null) {
                                    groupKeyResolver = new ReportGroupKeyMapper(this);
                                }
                                if (subGroupResolver == null) {
                                    subGroupResolver = new ReportSubGroupMapper(this);
                                }
                                if (categoryResolver == null) {
                                    categoryResolver = new ReportCategoryResolver(this);
                                }
                                // The loop below reads the sectioned result back out of beans.
                                SectionIndexBuilder.build(beans, groupKeyResolver, subGroupResolver,
                                        categoryResolver);
                            }

                            ArrayList<ChatMessage> messages = null;
                            if (!beans.isEmpty()) {

                                // the builder inserts a section key string before each section's items
                                for (Object item : beans) {
                                    // Each key string starts a new group, and items before the
                                    // first key are dropped because messages is still null.
                                    // Settings are copied only when the cache has an entry under
                                    // that exact key; otherwise the group gets an empty section
                                    // info.
                                    if (item instanceof String) {
                                        messages = new ArrayList<ChatMessage>();
                                        currentGroup = new ChatGroup();
                                        carryInfo = new ChatSectionInfo();

                                        String key = (String)item;
                                        if (keyInfos.containsKey(key)) {
                                            ContactInfo2 info = keyInfos.get(key);
                                            carryInfo.setEnabled(info.isStarred());
                                            carryInfo.setHint(info.getPhone());
                                            carryInfo.setVisible(info.isBlocked());
                                            carryInfo.setKey(key);
                                        }
                                        currentGroup.setInfo(carryInfo);
                                        currentGroup.setMessages(messages);
                                        adapterItems.add(currentGroup);
                                    } else if (messages != null) {
                                        messages.add((ChatMessage)item);
                                    }
                                }
                            }

                            // The first reply creates and installs the adapter; later replies
                            // replace its items and notify it.
                            if (summaryAdapter == null) {
                                summaryAdapter = new ReportGroupAdapter(this, getHost().getContext(),
                                        adapterItems);
                                setExpandableAdapter(summaryAdapter);
                            } else {
                                summaryAdapter.setItems(adapterItems);
                                summaryAdapter.notifyDataSetChanged();
                            }

                            Object item;
                            // A group whose getGroup result is a ChatSectionInfo stays collapsed
                            // only when it is enabled and its count is not positive; every other
                            // group is expanded.
                            for (int i = 0; i < summaryAdapter.getGroupCount(); i++) {

                                item = summaryAdapter.getGroup(i);
                                if (item instanceof ChatSectionInfo) {
                                    carryInfo = (ChatSectionInfo)item;
                                    if (!carryInfo.isEnabled() || carryInfo.getCount() > 0) {
                                        expandableListView.expandGroup(i);
                                    }
                                } else {
                                    expandableListView.expandGroup(i);
                                }
                            }
                        } else {
                            // An empty entry list keeps the current adapter without rebuilding the
                            // groups.
                            setExpandableAdapter(this.summaryAdapter);
                        }
                        return;
                    }
                }
            }
        }
        // Reached for other response codes, or when msg_data is missing, empty or unparseable; it
        // reapplies whatever adapter is current.
        setExpandableAdapter(this.summaryAdapter);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Each object torn down here is rebuilt lazily the next time it is needed; the adapter
        // itself is kept but loses its items.
        if (this.dataLoader != null) {
            this.dataLoader.destroy();
            this.dataLoader = null;
        }
        if (subGroupResolver != null) {
            subGroupResolver = null;
        }
        if (categoryResolver != null) {
            categoryResolver = null;
        }
        if (groupKeyResolver != null) {
            groupKeyResolver = null;
        }
        if (groupCache != null) {
            groupCache.clear();
            groupCache = null;
        }

        if (summaryAdapter != null) {
            summaryAdapter.clearItems();
        }
    }

    @Override
    protected final boolean hasPullHeader() {
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
            int childPosition, long id) {
        // The child bean's avatar, nickname and extra go to the opened behavior as time_info_text,
        // caption_title and sales_extension; returning false leaves the click unconsumed.
        Object item = summaryAdapter.getChild(groupPosition, childPosition);
        if (item != null && item instanceof ChatMessage) {
            ChatMessage messageBean = (ChatMessage)item;
            String time = messageBean.getAvatar();
            String caption = messageBean.getNickname();

            WidgetEnvironment host = getHost();
            Bundle data = new Bundle();
            data.putString("time_info_text", time);
            data.putString("caption_title", caption);
            data.putString("sales_extension", messageBean.getExtra());
            WidgetHelper.openBehavior(host, host.getAppId(), host.getMsgId(), behaviorId, data);
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Returning true consumes the tap, so groups whose section info is not enabled cannot be
        // expanded or collapsed by tapping; enabled comes from the category's collapsed property.
        ChatSectionInfo carryInfo = (ChatSectionInfo)summaryAdapter.getGroup(groupPosition);
        return !carryInfo.isEnabled();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.widget_expand_listview;
    }
	
	@Override
    protected final void onStop() {
        super.onStop();

        // Each stop before a successful load sends a request; the sender is created once and
        // reused until onStart destroys it.
        if (!refreshed) {
            WidgetEnvironment host = getHost();

            if (this.dataLoader == null) {
                this.dataLoader = new MessageSender(host.getContext(), new ProgressDialogCallback(
                        host.getContext()), this);
            }

            MqttMessage msg = new MqttMessage();
            msg.setAppId(host.getAppId());
            msg.setBehaviorId(host.getBehaviorId());
            // Defaults are applied before the type is set, so "3007" is the type that gets sent.
            NetworkUtils2.applyDefaults(msg);
            msg.setType("3007");
            this.dataLoader.sendAndNotify(msg, false);
        }
    }
}
