/*
 * Shows one app's messages as an expandable list whose sections come from the category children of
 * the widget node. loadView records the allowed categories in categoryMap. The fragment hands
 * itself to ChatListLoader as its ChatDataSource, supplying queryCursor and buildGroups, which
 * turn cursor rows into ChatMessage objects and then into ChatGroup sections headed by
 * ChatSectionInfo. onDataLoaded puts the groups into ItemGroupAdapter and expands them. Long
 * presses open one of two cached dialogs, which delete a message or send a request that flips its
 * importance. notifyDataChanged starts or refreshes loader 20003, and onStart tears down the
 * dialogs, loader, sender and section providers so they are rebuilt.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.loader.ChatDataSource;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatListLoader;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own loader callback, click listener, long-click listener, data source and
 * send-result listener, so every registration passes this same instance.
 */
public class ItemCategoryListFragment extends ItemViewBinder implements LoaderManager.LoaderCallbacks, AdapterView.OnItemLongClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ChatDataSource, ResultListener2 {

    /**
     * Column positions are fixed: fillItemDetails reads indexes 0 to 8 and fillItemFromCursor
     * reads 9 to 12. A subclass that overrides getProjection must keep each column at the same
     * index. unreadCount is aliased so the statistics column has a plain name in the result.
     */
    protected static final String[] projection = new String[]{
        "AppMsg.msgId", //0
        "AppMsg.summary", //1
        "AppMsg.preview", //2
        "AppMsg.localStatus",// 3
        "AppMsg.lastModifyTimestamp",//4
        "AppMsg.behaviorId",//5
        "AppMsg.fromUserId",//6
        "AppMsg.contentType",//7
        "Statictics.unreadCount AS unreadCount", //8
        "Child.localStatus", //9
        "Child.fromUserId", //10
        "AppMsg.importance", //11
        "AppMsg.status", //12
    };

    /**
     * Only node children whose type appears in this list become categories in loadView; any other
     * type is ignored. The list is static and shared by every instance.
     */
    protected static final ArrayList<String> categoryKeys = new ArrayList<String>();
    static {
        categoryKeys.add("importantItemCategory");
        categoryKeys.add("toItemCategory");
        categoryKeys.add("creatorItemCategory");
        categoryKeys.add("ccItemCategory");
        categoryKeys.add("closeItemCategory");
        categoryKeys.add("finishedItemCategory");

        categoryKeys.add("toDayItemCategory");
        categoryKeys.add("beforeItemCategory");
        categoryKeys.add("tomorrowItemCategory");
        categoryKeys.add("weekItemCategory");
        categoryKeys.add("afterItemCategory");

        categoryKeys.add("itemCategoryGoing");
        categoryKeys.add("itemCategoryFuture");
        categoryKeys.add("itemCategoryHistory");

        categoryKeys.add("interactionItemCategoryWeek");
        categoryKeys.add("interactionItemCategoryMonth");
        categoryKeys.add("interactionItemCategoryBefore");

        categoryKeys.add("itemCategoryNoFinished");

        categoryKeys.add("itemCategoryBeforeThisWeek");

        categoryKeys.add("classContestClassesCategory");
        categoryKeys.add("classContestHistoryWeekCategory");

        categoryKeys.add("itemCategoryAll");

        categoryKeys.add("salesReportSummaryWeekCategory");
        categoryKeys.add("salesReportSummaryMonthCategory");

        categoryKeys.add("userNodesCategoryTO");
        categoryKeys.add("userNodesCategoryCC");

        categoryKeys.add("planItemCategory");
        categoryKeys.add("logItemCategory");
        categoryKeys.add("monthItemCategory");

        categoryKeys.add("pendingDealItemCategory");
        categoryKeys.add("pendingStayItemCategory");
        categoryKeys.add("stayedItemCategory");
        categoryKeys.add("cancelItemCategory");
        categoryKeys.add("expireItemCategory");
        categoryKeys.add("itemBeforeCategory");
        categoryKeys.add("itemCurrentWeekCategory");
        categoryKeys.add("itemNextWeekCategory");

        categoryKeys.add("itemCategoryUnReply");
        categoryKeys.add("itemCategoryReplied");

        categoryKeys.add("weeksNoTodayItemCategory");

        categoryKeys.add("ItemWrokbenchCategoryThisWeek");
        categoryKeys.add("ItemWrokbenchCategoryNextWeek");
        categoryKeys.add("ItemWrokbenchCategoryImportant");
        categoryKeys.add("ItemWrokbenchCategoryComing");
        categoryKeys.add("ItemWrokbenchCategoryClose");

        categoryKeys.add("itemCategoryStage");

        categoryKeys.add("itemEventListCategoryCreator");
        categoryKeys.add("itemEventListCategoryCC");

        categoryKeys.add("itemEventListCategoryOther");
    }

    /**
     * Stays null until onCreateLoader runs. notifyDataChanged uses null to choose between starting
     * the loader and signalling a change, and onStart resets it to null.
     */
    cn.rallatra.mforce.logic.loader.ChatListLoader loader;

    private ItemGroupAdapter adapter;

    private ExpandableListView listView;

    /**
     * Maps category type to a ContactInfo2 whose fields are reused: nickname holds the key, avatar
     * the title, starred the "collapsed" flag, blocked the "showNumber" flag, phone the sort value
     * and remark the behaviorId. Always read it through getCategoryMap, which creates it on first
     * use.
     */
    private HashMap<String, ContactInfo2> categoryMap;

    private Dialog optionsDialog;

    private Dialog deleteDialog;

    /**
     * msgId of the message last long-pressed. The cached dialogs carry no item, so
     * onDialogItemClick acts on this value.
     */
    private String selectedKey;

    private MessageSender sendHelper;

    private ReplyItemAdapter categoryHelper;

    /**
     * Set in loadView when an important category is configured. It picks the string arrays for
     * both dialogs, and those arrays are fixed when a dialog is first built.
     */
    private boolean hasStarredCategory;

    private OptionsDialogBuilder optionsMenu;

    private OptionsDialogBuilder deleteMenu;

    /**
     * True when the long-pressed message has importance "1". Choice 1 in onDialogItemClick then
     * sends important "0"; otherwise it sends "1".
     */
    private boolean starredSelected = false;

    /**
     * Builds the options dialog once and caches it together with its builder, so later long
     * presses only show it again. The item list comes from getDialogItems at build time.
     */
    private synchronized void openOptionsDialog() {
        if (optionsDialog == null) {
            final WidgetEnvironment host = getHost();
            OptionsDialogBuilder menuBuilder = WidgetHelper.createOptionsDialog(
                            host, this, true);
            // optionsDialog stays null here, so the next long press tries to build the dialog
            // again.
            if (menuBuilder == null) {
                return;
            }
            optionsMenu = menuBuilder;
            menuBuilder.setTitle(host.getContext().getResources().getString(R.string.widget_options_dialog_title));

            menuBuilder.addItems(getDialogItems());
            DialogHelper.update(menuBuilder);

            Dialog dialog = menuBuilder.getDialog();
            optionsDialog = dialog;
            dialog.setCanceledOnTouchOutside(true);
        }

        // Calling show on a dialog that is already visible is skipped.
        if (!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }

    /**
     * Same caching as openOptionsDialog. This dialog is used for items whose importance is "1",
     * so its list offers cancel-starred entries when a starred category is configured.
     */
    private synchronized void showDeleteDialog() {
        if (deleteDialog == null) {
            final WidgetEnvironment host = getHost();
            OptionsDialogBuilder menuBuilder = WidgetHelper.createOptionsDialog(
                            host, this, true);
            if (menuBuilder == null) {
                return;
            }
            deleteMenu = menuBuilder;
            menuBuilder.setTitle(host.getContext().getResources().getString(R.string.widget_options_dialog_title));

            Resources resources = getHost().getContext().getResources();
            // The array is read only when the dialog is first built. A later change to
            // hasStarredCategory takes effect only after onStart drops deleteDialog.
            String[] items = hasStarredCategory ?
                    resources.getStringArray(R.array.widget_item_list_handle_cancel_starred)
                    : resources.getStringArray(R.array.widget_item_list_delete);
            menuBuilder.addItems(items);
            DialogHelper.update(menuBuilder);

            Dialog dialog = menuBuilder.getDialog();
            deleteDialog = dialog;
            dialog.setCanceledOnTouchOutside(true);
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    protected final void loadNextPage() {
        ItemGroupAdapter adapterLoad = adapter;
        if (adapterLoad == null) {
            return;
        }

        ArrayList<ChatGroup> groups = adapterLoad.getItems();
        if (groups == null || groups.isEmpty()) {
            return;
        }

        // Start loading next page from the bottom
        final int count = groups.size();
        String key = null;
        // The inner break leaves only the message loop, so the outer loop checks the key again to
        // stop.
        for (int i = count - 1; i >= 0; --i) {
            ChatGroup group = groups.get(i);
            if (group == null) {
                continue;
            }

            final ArrayList<ChatMessage> items = group.getMessages();
            if (items == null || items.isEmpty()) {
                continue;
            }

            for (int j = items.size() - 1; j >= 0; --j) {
                ChatMessage item = items.get(j);
                if (item == null) {
                    continue;
                }

                int contentType = item.getType();
                if (-12 == contentType
                        || -13 == contentType
                        || -14 == contentType) {
                    continue;
                }

                key = item.getContactId();
                if (!StringUtil.isEmpty(key)) {
                    break;
                }
            }

            if (!StringUtil.isEmpty(key)) {
                break;
            }
        }

        // When no message qualifies, no request is sent.
        if (StringUtil.isEmpty(key)) {
            return;
        }

        WidgetEnvironment host = getHost();
        // ts[0] becomes the create time and ts[1] the last-modify time of the request. A null
        // result sends nothing.
        long[] ts = AppMsg.getMsgTimestamps(
                host.getContext(), key, host.getAppId(), UserInfo.getInstance().getUserId());
        if (ts == null) {
            return;
        }

        String timestamp = TimeFormatUtil.formatFullTimeMillis(ts[0]);
        String lastModifyTime = TimeFormatUtil.formatFullTimeMillis(ts[1]);

        // The subclass or base class builds the request; this method then sets the id and both
        // times.
        MqttMessage r = buildNextPageRequest();

        r.setId(key);
        r.setCreateTime(timestamp);
        r.setLastModifyTime(lastModifyTime);

        sendRequest(r);
    }

    /**
     * Passed to ChatListLoader in onCreateLoader.
     */
    protected boolean shouldShowHeader() {
        return false;
    }

    /**
     * Also passed to ChatListLoader in onCreateLoader.
     */
    protected boolean dismissProgress() {
        return true;
    }

    /**
     * Checked in initFooter; when false, no long-click listener is registered, so no dialog can
     * open.
     */
    protected boolean showOptionsDialog() {
        return true;
    }

    /**
     * Called once by getCategoryHelper; the result is cached there.
     */
    protected ReplyItemAdapter createItemAdapter() {
        return new ItemDataAdapter();
    }

    /**
     * These three fields cache the section providers given to SectionIndexBuilder. onStart sets
     * them to null so that each one is created again on the next build.
     */
    protected SectionLabelProvider<ChatMessage>             itemFilter;

    protected SectionHeaderProvider<ChatMessage> itemClickListener;

    protected SectionKeyProvider<ChatMessage>               groupAdapter;

    /**
     * Returns the cached label provider and creates a CategoryCodeResolver on the first call.
     */
    protected SectionLabelProvider<ChatMessage> loadFirstPage() {
        if (itemFilter == null) {
            itemFilter = new CategoryCodeResolver();
        }

        return itemFilter;
    }

    /**
     * Returns the cached header provider, a CategoryKeyByCodeResolver bound to this fragment.
     */
    protected SectionHeaderProvider<ChatMessage> updateFooterState() {
        if (itemClickListener == null) {
            itemClickListener = new CategoryKeyByCodeResolver(this);
        }

        return itemClickListener;
    }

    protected String[] getProjection() {
        return projection;
    }

    /**
     * Newest modification first. Because of this order, loadNextPage takes the bottom-most message
     * as the oldest one shown.
     */
    protected String getSortOrder() {
        return "AppMsg.lastModifyTimestamp DESC";
    }

    protected ItemGroupAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Cursor queryCursor() {
        WidgetEnvironment host = getHost();

        String appId = host.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        String currentOrg = host.getCurrentOrg();
        Cursor cursor = null;

        if (isFilterEnabled()) {
            cursor = MessageQueries.queryFiltered(host.getContext(), getProjection(), appId, currentOrg, searchKey, getSortOrder(), userId);
        } else {
            cursor = MessageQueries.query(host.getContext(), getProjection(), appId, currentOrg, searchKey, getSortOrder(), userId);
        }

        return cursor;
    }

    @Override
    protected View loadView(View root, LayoutInflater inflater, ViewGroup container) {
        if (root == null) {
            WidgetNode node = getProperty();
            if (node != null && node.hasChildren()) {
                List<WidgetNode> categories = node.getChildren();
                for (WidgetNode category : categories) {
                    final String key = category.getType();
                    // Types missing from categoryKeys are dropped without notice.
                    if (categoryKeys.contains(key)) {
                        ContactInfo2 info = new ContactInfo2();
                        info.setNickname(key);

                        if (category.hasKey("title")) {
                            String title = WidgetHelper.getTitle(category);
                            info.setAvatar(title);
                        }

                        // "collapsed" sets starred, which buildGroups turns into an enabled
                        // section. Enabled sections get a count and can be collapsed by a click.
                        if (WidgetHelper.isTrueProperty(category, "collapsed")) {
                            info.setStarred();
                        }

                        // "showNumber" sets blocked, which becomes the section's visible flag in
                        // buildGroups.
                        boolean showUnread = WidgetHelper.isTrueProperty(category, "showNumber");
                        if (showUnread) {
                            info.setBlocked();
                        }

                        if (category.hasKey("sort")) {
                            info.setPhone(category.getString("sort"));
                        }

                        if (category.hasKey("behaviorId")) {
                            info.setRemark(category.getString("behaviorId"));
                        }

                        // A repeated type overwrites the earlier entry, so the last child with
                        // that type wins.
                        getCategoryMap().put(key, info);

                        // Either important category turns on the starred dialog arrays.
                        if ("importantItemCategory".equals(key)
                                || "ItemWrokbenchCategoryImportant".equals(key)) {
                            hasStarredCategory = true;
                        }
                    }
                }
            }

            root = super.loadView(root, inflater, container);
        }

        return root;
    }

    /**
     * Returns the cached key provider. The data argument does not affect it.
     */
    protected SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> data) {
        if (groupAdapter == null) {
            groupAdapter = new CategoryKeyResolver2(this);
        }

        return groupAdapter;
    }

    @Override
    public ArrayList<ChatGroup> buildGroups(Cursor cursor) {
        SystemClock.uptimeMillis();
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }

        final HashMap<String, ContactInfo2> categoryMap = getCategoryMap();

        // Retrieved an array of message list
        ArrayList data = new ArrayList<Object>();
        ArrayList<ChatMessage> items = null;
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            ChatMessage item = new ChatMessage();
            fillItemFromCursor(cursor, item);
            data.add(item);

            cursor.moveToNext();
        }

        final ArrayList<ChatMessage> result = processItems(data);
        // When processItems returns a new list, its contents are copied into data, so the same
        // list object is passed on to SectionIndexBuilder.
        if (result != data) {
            data.clear();
            data.addAll(result);
        }

        if (!data.isEmpty()) {
            SectionIndexBuilder.build(data, createGroupAdapter(data), loadFirstPage(), updateFooterState());
        }

        ArrayList<ChatGroup> groups = null;

        if (!data.isEmpty()) {
            groups = new ArrayList<ChatGroup>();

            WidgetEnvironment host = getHost();
            Context ctx = host.getContext();

            ChatGroup group = null;
            ChatSectionInfo info = null;

            for (Object obj : data) {
                // Example: ["toItemCategory", m1, m2, "ccItemCategory", m3] gives two groups
                // holding two messages and one message.
                if (obj instanceof String) {
                    // Create a new section

                    items = new ArrayList<ChatMessage>();
                    group = new ChatGroup();
                    info = new ChatSectionInfo();

                    String categoryKey = (String) obj;
                    // A key missing from categoryMap still gets a section, but its ChatSectionInfo
                    // keeps default fields.
                    if (categoryMap.containsKey(categoryKey)) {
                        info.setLabel(categoryKey);

                        ContactInfo2 sort = categoryMap.get(categoryKey);
                        info.setName(sort.getAvatar());
                        info.setHint(sort.getPhone());
                        info.setVisible(sort.isBlocked());
                        info.setEnabled(sort.isStarred());
                        info.setKey(sort.getRemark());
                    }

                    // Only enabled sections query a count, and queryCount takes just the app id
                    // and user id. onDataLoaded expands such a section only when the count is
                    // above zero.
                    if (info.isEnabled()) {
                        int count = MessageQueries.queryCount(ctx, host.getAppId(), UserInfo.getInstance().getUserId());
                        info.setCount(count);
                    }

                    group.setInfo(info);
                    group.setMessages(items);

                    groups.add(group);

                } else if (obj instanceof ChatMessage) {
                    // Add an item into the section
                    if (items != null) {
                        // Messages that come before the first key have no open section and are
                        // dropped.
                        items.add((ChatMessage) obj);
                    }
                }
            }

            if (!groups.isEmpty()) {
                for (ChatGroup gp : groups) {
                    info = gp.getInfo();
                    items = gp.getMessages();

                    int size = items == null ? 0 : items.size();
                    // The position field holds the section's message count: 2 and 1 in the example
                    // above.
                    info.setPosition(size);

                    // Only the finished section's messages go to the onFinishedItems hook.
                    if ("finishedItemCategory".equals(info.getLabel())) {
                        onFinishedItems(items);
                    }
                }
            }
        }

        return groups;
    }

    @Override
    protected void fillNextPageTime(MqttMessage r) {
        // do nothing
    }

    protected void onFinishedItems(ArrayList<ChatMessage> items) {
    }

    protected void fillItemFromCursor(Cursor cursor, ChatMessage item) {
        // Column 11 (importance) lands in senderAvatar, which onItemLongClick compares with "1" to
        // choose a dialog.
        fillItemDetails(cursor, item);
        item.setStatus(cursor.getInt(9));
        item.setSenderName(cursor.getString(10));
        item.setSenderAvatar(cursor.getString(11));
        item.setMediaType(cursor.getString(12));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        ChatMessage item = (ChatMessage) getAdapter().getChild(groupPosition, childPosition);
        String key = item.getContactId();
        int type = item.getKind();
        int subCategoryCode = item.getType();

        int pos = (int) ExpandableListView.getPackedPositionForChild(
                groupPosition, childPosition);
        openItem(parent, pos, key, type, subCategoryCode);

        return false;
    }

    @Override
    public Loader<ArrayList<ChatGroup>> onCreateLoader(int id, Bundle args) {
        WidgetEnvironment host = getHost();

        loader = new ChatListLoader(host.getContext(), host, host
                .getAppId(), host.getCurrentOrg(), UserInfo.getInstance()
                .getUserId(), this, isInteractionMode(), dismissProgress(),
                 shouldShowToItems(), shouldShowHeader());

        return loader;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ChatSectionInfo info = (ChatSectionInfo) getAdapter().getGroup(groupPosition);
        return !info.isEnabled();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ExpandableListView) {
            ExpandableListView list = ((ExpandableListView) parent);
            long pos = list.getExpandableListPosition(position);
            int groupPos = ExpandableListView.getPackedPositionGroup(pos);
            int childPos = ExpandableListView.getPackedPositionChild(pos);

            if (childPos != AdapterView.INVALID_POSITION) {
                ChatMessage item = (ChatMessage) getAdapter().getChild(groupPos, childPos);
                if (item != null) {
                    String key = item.getContactId();
                    if (StringUtil.isEmpty(key)) {
                        return false;
                    }

                    int contentType = item.getType();
                    int interactionType = item.getStatus();
                    // Stored before any branch runs, so the dialogs and handleSendFailure work on
                    // this message.
                    selectedKey = key;

                    if (consumeLongClick(selectedKey, contentType)) {
                        return true;
                    }

                    // Type -12 or -13 in either the type or the status field sends the press to
                    // handleSendFailure. Example: type 0 with status -13 goes there. Otherwise
                    // importance "1" opens the delete dialog and anything else opens the options
                    // dialog.
                    if (-13 == contentType
                            || -12 == contentType
                            || -13 == interactionType
                            || -12 == interactionType) {
                        starredSelected = false;
                        return handleSendFailure(selectedKey, contentType, interactionType);
                    } else {
                        if ("1".equals(item.getSenderAvatar())) {
                            starredSelected = true;
                            showDeleteDialog();
                        } else {
                            starredSelected = false;
                            openOptionsDialog();
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected final void initFooter(ViewGroup footer) {
        super.initFooter(footer);
        notifyDataChanged();

        listView = (ExpandableListView) getListContainer();
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        if (showOptionsDialog()) {
            listView.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onDataLoaded(loader, (ArrayList<ChatGroup>) data);
    }

    public void onDataLoaded(Loader<ArrayList<ChatGroup>> loader, ArrayList<ChatGroup> groups) {
        // The first load creates the adapter and installs it. Later loads swap the items into the
        // same adapter.
        if (adapter == null) {
            adapter = newAdapter(groups);
            setExpandableAdapter(adapter);
        } else {
            adapter.clearItems();
            adapter.setItems(groups);
            adapter.notifyDataSetChanged();
        }

        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            Object obj = adapter.getGroup(i);
            if (obj instanceof ChatSectionInfo) {
                ChatSectionInfo sortInfo = (ChatSectionInfo) obj;
                // Plain groups and sections that are not enabled are always expanded. Enabled
                // sections expand only when their count is above zero. Example: a "collapsed"
                // section with count 0 stays closed.
                if (!sortInfo.isEnabled() ||
                    sortInfo.getCount() > 0) {
                    listView.expandGroup(i);
                }
            } else {
                listView.expandGroup(i);
            }
        }

        // Called only after the groups have been expanded.
        refreshComplete();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected final boolean isExpandable() {
        return true;
    }

    public final void submitWithProgress(MqttMessage r) {

        if (sendHelper == null) {
            final WidgetEnvironment host = getHost();
            final Context ctx = host.getContext();
            MessageSender helper = new MessageSender(host,
                    new ProgressDialogCallback(ctx), this);
            sendHelper = helper;
        }

        sendHelper.send(r, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (sendHelper != null) {
            sendHelper.destroy();
            sendHelper = null;
        }

        if (optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }

        if (optionsMenu != null) {
            optionsMenu.release();
            optionsMenu = null;
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        if (deleteMenu != null) {
            deleteMenu.release();
            deleteMenu = null;
        }

        if (loader != null) {
            loader.clearCache();
            loader = null;
        }

        if (itemFilter != null) {
            itemFilter = null;
        }

        if (itemClickListener != null) {
            itemClickListener = null;
        }

        if (groupAdapter != null) {
            groupAdapter = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter.clearItems();
            adapter.release();
        }

        if (categoryHelper instanceof ItemDataAdapter) {
            ItemDataAdapter helper = (ItemDataAdapter) categoryHelper;
            helper.refreshData();
        }

        // Uses the same id that notifyDataChanged passes to initLoader.
        WidgetHelper.destroyLoader(getHost(), 20003);
    }

    /**
     * Columns go into ChatMessage slots as the subclasses' fillItemFromCursor put them: msgId in
     * contactId, summary in nickname, preview in avatar, localStatus in type, fromUserId in
     * summary, behaviorId in content, contentType in url; fillItemFromCursor adds Child.localStatus
     * in status, Child.fromUserId in senderName, importance in senderAvatar, AppMsg.status in
     * mediaType.
     */
    protected final void fillItemDetails(Cursor cursor, ChatMessage item) {
        item.setContactId(cursor.getString(0)); // msgId
        item.setNickname(cursor.getString(1)); // summary

        // In formatted mode an empty preview falls back to text for the content type in column 7.
        // If that is empty too, a single space is used so the preview slot is never empty.
        if (!isFormattedPreview()) {
            item.setAvatar(cursor.getString(2)); // preview
        } else {
            String preview = cursor.getString(2);
            Context context = getHost().getContext();

            if (!StringUtil.isEmpty(preview)) {
                preview = NetworkUtils2.formatPreview(context, preview);
                item.setAvatar(preview);
            } else {
                String contentType = cursor.getString(7);
                if (!StringUtil.isEmpty(contentType)) {
                    item.setAvatar(NetworkUtils2.getContentTypeText(context, contentType));
                } else {
                    item.setAvatar(" ");
                }
            }
        }
        item.setType(cursor.getInt(3)); // localStatus
        item.setTimestamp(cursor.getLong(4)); // lastModifyTimestamp
        item.setContent(cursor.getString(5)); // behaviorId
        item.setSummary(cursor.getString(6));
        item.setUrl(cursor.getString(7)); // contentType
        item.setUnreadCount(cursor.getInt(8)); // unreadCount
    }

    protected ArrayList<ChatMessage> processItems(ArrayList<ChatMessage> data) {
        // Subclasses may filter or reorder. buildGroups copies a returned new list into its own.
        return data;
    }

    @Override
    public final void onLoadError(String key) {
        super.onLoadError(key);

        searchKey = key;
        notifyDataChanged();
    }

    @Override
    public final void onLoadRecovered() {
        super.onLoadRecovered();

        searchKey = "";
        notifyDataChanged();
    }

    protected boolean isFormattedPreview() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return !isPullMode() ? R.layout.widget_expand_listview : R.layout.widget_pull_expand_list;
    }

    @Override
    public final void onResult(MessageSender sender, String msgId,
            String extra) {

    }

    protected boolean isHistoryGroup(ChatSectionInfo sectionInfo, ChatMessage item) {
        // True for the closed, finished, history and replied section labels.
        String code = sectionInfo.getLabel();

        return "closeItemCategory".equals(code)
                || "finishedItemCategory".equals(code)
                || "itemCategoryHistory".equals(code)
                || "itemCategoryReplied".equals(code);
    }

    @Override
    public boolean onDialogItemClick(OptionsDialogBuilder menu, int res) {
        boolean handled = false;
        if (menu == optionsMenu || menu == deleteMenu) {
            switch (res) {
                case 0: {
                    WidgetEnvironment h = getHost();
                    h.getAppId();

                    deleteMessage(selectedKey);
                    break;
                }
                case 1: {
                    final boolean starred = starredSelected;
                    MqttMessage r = new MqttMessage();
                    r.setId(selectedKey);
                    r.setAppId(getHost().getAppId());
                    r.setType("3002");
                    NetworkUtils2.fillCommonParams(r);
                    // Example: a message with importance "1" opened the delete dialog and set
                    // starredSelected, so the request carries important "0".
                    if (!starred) {
                        r.setImportant("1");
                    } else {
                        r.setImportant("0");
                    }

                    submitWithProgress(r);
                    break;
                }
                default: {
                    break;
                }
            }

            handled = true;
        } else {
            handled = super.onDialogItemClick(menu, res);
        }

        return handled;
    }

    /**
     * When overridden to true, queryCursor uses MessageQueries.queryFiltered.
     */
    protected boolean isFilterEnabled() {
        return false;
    }

    /**
     * Lets a subclass take a long press on a message first; true means handled. The content type
     * carries the local send status (-12 to -14).
     */
    protected boolean consumeLongClick(String msgId, int contentType) {
        return false;
    }

    /**
     * Opens a tapped message as handleItemAction does, with the host's behavior. The item type
     * carries the local send status, so a failed message (-14) gets the options dialog and one
     * still sending (-12, -13) the sending tip instead.
     */
    protected void openItem(ExpandableListView parent, int position, String msgId, int msgType,
            int itemType) {
        handleItemAction(parent, position, msgId, getHost().getBehaviorId(), itemType);
    }

    protected final ReplyItemAdapter getCategoryHelper() {
        // Created on first use and attached to the host. newAdapter passes it to every
        // ItemGroupAdapter, and onStart refreshes it when it is an ItemDataAdapter.
        if (categoryHelper == null) {
            categoryHelper = createItemAdapter();
            categoryHelper.attachHost(getHost());
        }

        return categoryHelper;
    }

    protected boolean isInteractionMode() {
        return false;
    }

    /**
     * Defaults to whether "toItemCategory" was configured. The value is read once, when
     * onCreateLoader builds the loader.
     */
    protected boolean shouldShowToItems() {
        return hasToCategory();
    }

    protected final boolean hasToCategory() {
        final HashMap<String, ContactInfo2> categoryMap = getCategoryMap();
        return categoryMap.containsKey("toItemCategory");
    }

    protected final HashMap<String, ContactInfo2> getCategoryMap() {
        if (categoryMap == null) {
            categoryMap = new HashMap<String, ContactInfo2>();
        }

        return categoryMap;
    }

    protected final void notifyDataChanged() {
        // The first call starts loader 20003 through WidgetHelper. Later calls report a content
        // change on the existing loader, which reloads its data.
        if (loader == null) {
            WidgetHelper.initLoader(getHost(), 20003, this);
        } else {
            loader.onContentChanged();
        }
    }

    protected final ChatListLoader getLoader() {
        return loader;
    }

    protected final String getSearchKey() {
        return searchKey;
    }

    protected final String[] getDialogItems() {
        // The starred array when an important category is configured, otherwise the delete array.
        // openOptionsDialog reads it once per built dialog.
        Resources res = getHost().getContext().getResources();
        return hasStarredCategory ? res.getStringArray(R.array.widget_item_list_handle_starred)
                : res.getStringArray(R.array.widget_item_list_delete);
    }

    protected ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groups) {
        return new ItemGroupAdapter(this, getHost().getContext(),
                groups, getCategoryHelper());
    }

    /**
     * Null until onLoadError or onLoadRecovered sets it. queryCursor passes it to both queries.
     */
    protected String searchKey;
}
