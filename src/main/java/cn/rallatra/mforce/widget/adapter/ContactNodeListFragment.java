/*
 * Expandable list widget that shows a user's contact nodes split into configured to and cc
 * categories and opens a behavior when a contact is tapped. loadView reads category settings from
 * the property's children into the nodeCategories map. initFooter wires the click listeners and
 * starts loader 20006, whose ContactNodeLoader yields a flat Contact list. onLoadFinished sorts
 * that list into sections with the three resolver helpers, which read the same map through
 * getNodes, then builds ChatGroups for the adapter and expands groups. onStart drops the helpers,
 * the map and the adapter items, and destroys the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人节点列表，以分组的形式展示
 */
public class ContactNodeListFragment extends ListWidgetBase implements
        LoaderManager.LoaderCallbacks<List>, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Created on the first load result and reused afterwards through setItems.
     */
    private ContactNodeAdapter adapter;

    /**
     * 节点分组数据
     */
    private HashMap<String, ContactInfo2> nodeCategories;

    /**
     * Section helpers created lazily in onLoadFinished; each reads the category map through
     * getNodes.
     */
    private NodeGroupKeyResolver groupKeyResolver;

    private NodeSubKeyFormatter subKeyFormatter;

    private NodeCategoryKeyResolver categoryKeyResolver;

    /**
     * Copied from the host arguments and passed on to every contact behavior that is opened.
     */
    private String timeInfoText;

    /**
     * Behavior opened for a contact that has child nodes.
     */
    private String behaviorId;

    private String salesExtension;

    private ExpandableListView listView;

    /**
     * Behavior opened for a contact without child nodes.
     */
    private String storeBehaviourId;

    @Override
    protected final int getLayoutId() {
        // 定制
        return R.layout.widget_expand_listview;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup container) {

        // Settings are read only when the view is first created; a recycled convertView is
        // returned unchanged.
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, container);

            WidgetEnvironment environment = getHost();
            Bundle arguments = environment.getArguments();
            if (arguments != null) {

                if (arguments.containsKey("time_info_text")) {
                    timeInfoText = arguments.getString("time_info_text");
                }

                if (arguments.containsKey("sales_extension")) {
                    salesExtension = arguments.getString("sales_extension");
                }
            }

            WidgetNode property = getProperty();
            // 加载行为id
            if (property != null && property.hasChildren()) {
                List<WidgetNode> children = property.getChildren();
                if (property.hasKey("behaviorId")) {
                    behaviorId = property.getString("behaviorId");
                }
                if (property.hasKey("storeBehaviourId")) {
                    storeBehaviourId = property.getString("storeBehaviourId");
                }

                for (WidgetNode node : children) {
                    String type = node.getType();
                    // Each category child is stored under its type as a ContactInfo2 whose fields
                    // are reused: avatar holds the title, starred marks collapsed, blocked marks
                    // showNumber and phone holds sort, which NodeGroupKeyResolver returns as the
                    // section key. A repeated type replaces the earlier entry.
                    if ("userNodesCategoryTO".equals(type) || "userNodesCategoryCC".equals(type)) {
                        ContactInfo2 item = new ContactInfo2();
                        item.setNickname(type);
                        if (node.hasKey("title")) {
                            item.setAvatar(WidgetHelper.getTitle(node));
                        }

                        if (WidgetHelper.isTrueProperty(node, "collapsed")) {
                            item.setStarred();
                        }

                        if (WidgetHelper.isTrueProperty(node, "showNumber")) {
                            item.setBlocked();
                        }

                        if (node.hasKey("sort")) {
                            item.setPhone(node.getString("sort"));
                        }

                        getNodes().put(type, item);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Lazily creates the map, so the resolvers and loadView can call this after onStart has set
     * the field to null.
     */
    protected final HashMap<String, ContactInfo2> getNodes() {

        if (nodeCategories == null) {
            nodeCategories = new HashMap<String, ContactInfo2>();
        }
        return nodeCategories;
    }

    @Override
    protected final boolean hasPullHeader() {
        // 本窗口不支持下拉刷新
        return false;
    }

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final void initFooter(ViewGroup container) {
        super.initFooter(container);

        // listView is set here and used by onLoadFinished to expand groups, and the loader is
        // started after it is set.
        listView = (ExpandableListView) getListContainer();
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        WidgetHelper.initLoader(getHost(), 20006, this);
    }

    /**
     * Resets all derived state and destroys loader 20006; helpers and the map are recreated lazily
     * on next use.
     */
    @Override
    protected final void onStart() {
        super.onStart();

        if (subKeyFormatter != null) {
            subKeyFormatter = null;
        }
        if (categoryKeyResolver != null) {
            categoryKeyResolver = null;
        }
        if (groupKeyResolver != null) {
            groupKeyResolver = null;
        }

        if (nodeCategories != null) {
            nodeCategories.clear();
            nodeCategories = null;
        }

        if (adapter != null) {
            adapter.clearItems();
        }

        WidgetHelper.destroyLoader(getHost(), 20006);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // A null child sends an empty id and name. The behavior is picked from the contact's
        // child-node count for the current user and app: above zero opens behaviorId, otherwise
        // storeBehaviourId.
        Contact contact = (Contact) adapter.getChild(groupPosition, childPosition);
        String callback = null;
        String contactId = "";
        String contactName = "";
        if (contact != null) {
            // 用户Id
            contactId = contact.getContactId();
            // 联系人
            contactName = contact.getName();
        }

        WidgetEnvironment environment = getHost();
        int childrenCount = ContactNode.countChildren(environment.getContext(), contactId,
                UserInfo.getInstance().getUserId(), environment.getAppId());
        if (childrenCount > 0) {
            // 子节点关系
            callback = behaviorId;
        } else {
            callback = storeBehaviourId;
        }

        Bundle arguments = new Bundle();
        // 用户Id
        arguments.putString("contact_id", contactId);
        arguments.putString("time_info_text", timeInfoText);

        // 标题
        arguments.putString("caption_title", contactName);
        // 扩展
        arguments.putString("sales_extension", salesExtension);

        // 打开行为
        WidgetHelper.openBehavior(environment, environment.getAppId(),
                environment.getMsgId(), callback, arguments);

        // Returning false reports the click as not consumed to the ExpandableListView.
        return false;
    }

    /**
     * 点击disable的group
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
            long id) {

        // Returning true consumes the click, so tapping a group whose section is not enabled
        // neither expands nor collapses it.
        final ChatSectionInfo chatSection = (ChatSectionInfo) adapter.getGroup(groupPosition);
        if (!chatSection.isEnabled()) {
            return true;
        }

        return false;
    }

    @Override
    public Loader<List> onCreateLoader(int id, Bundle args) {
        WidgetEnvironment environment = getHost();
        return new ContactNodeLoader(environment.getContext(),
                environment.getAppId(), UserInfo.getInstance().getUserId());
    }

    @Override
    public void onLoadFinished(Loader<List> loader, List data) {
        // A null or empty result still reaches the adapter as an empty group list.
        ArrayList<Object> groups = new ArrayList<Object>();
        // 数据不为null
        if (data != null && !data.isEmpty()) {
            ArrayList<Object> objects = new ArrayList<Object>();
            objects.addAll(data);
            if (groupKeyResolver == null) {
                groupKeyResolver = new NodeGroupKeyResolver(this);
            }
            final SectionKeyProvider mainKeyProvider = groupKeyResolver;
            if (subKeyFormatter == null) {
                subKeyFormatter = new NodeSubKeyFormatter(this);
            }
            final SectionLabelProvider subLabelProvider = subKeyFormatter;
            if (categoryKeyResolver == null) {
                categoryKeyResolver = new NodeCategoryKeyResolver(this);
            }
            final SectionHeaderProvider headerLabelProvider = categoryKeyResolver;
            // After build, the loop below reads objects as a sequence where each String opens a
            // new group and the Contacts after it join that group; Contacts before the first
            // String are dropped because filters is still null.
            SectionIndexBuilder.build(objects, mainKeyProvider, subLabelProvider,
                    headerLabelProvider);

            if (objects != null && !objects.isEmpty()) {
                // 构建分组数据
                // 默认分类
                HashMap<String, ContactInfo2> categories = getNodes();
                // 按组分开
                ArrayList<Contact> filters = null;
                for (Object object : objects) {
                    if (object instanceof String) {
                        // 生成新的列表，打开一个分组
                        filters = new ArrayList<Contact>();
                        // 设置Group对应的列表
                        final ChatGroup group = new ChatGroup();
                        final ChatSectionInfo section = new ChatSectionInfo();
                        final String key = (String) object;

                        // Keys without a configured category get a section left at its default
                        // settings.
                        if (categories.containsKey(key)) {
                            ContactInfo2 info = categories.get(key);
                            section.setName(info.getAvatar());
                            section.setEnabled(info.isStarred());
                            section.setVisible(info.isBlocked());
                            section.setLabel(key);
                        }
                        group.setInfo(section);
                        group.setFilters(filters);

                        groups.add(group);

                    } else if (filters != null) {
                        filters.add((Contact) object);
                    }
                }

            }
        }

        if (adapter == null) {
            adapter = new ContactNodeAdapter(this, getHost().getContext(), groups);
            setExpandableAdapter(adapter);
        } else {
            adapter.setItems(groups);
            adapter.notifyDataSetChanged();
        }

        // Groups are expanded unless their item is an enabled ChatSectionInfo with a count of zero
        // or less.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Object group = adapter.getGroup(i);
            if (group instanceof ChatSectionInfo) {
                ChatSectionInfo info = (ChatSectionInfo) group;
                if (info.isEnabled() && info.getCount() <= 0) {
                    // 目录分组
                    continue;
                }
                listView.expandGroup(i);
            } else {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List> loader) {
    }

}
