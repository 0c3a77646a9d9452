/*
 * Lists top-level app messages for one app, user and extension type, read from a content URI with
 * a fixed projection and newest-first sort. A CardDataSource loader queries with getSelection and
 * getSelectionArgs, turns rows into FootItems with parseCursor, and reports to onItemsLoaded,
 * which posts them to PageListHandler for the adapter. Shared flags steer the query: searching
 * adds a LIKE filter on summary and preview, and dataChanged restricts rows to those modified
 * since the loader's last item id. A content observer registered in loadView posts message 5 on
 * changes, which sets dataChanged and reloads. Pull-to-refresh state switches the header pull and
 * footer on and off.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.adapter.CardDataSource;
import cn.rallatra.mforce.ui.adapter.CardListener;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Date;

public class PageListWidget extends ItemViewBinder implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CardListener {

    /**
     * parseCursor reads these by index, 1 through 12, and skips 0, so adding or reordering a
     * column means updating parseCursor too.
     */
    protected static final String[] projection = {
            /* 0 */
            "AppMsg._id AS _id",

            /* 1 */
            "AppMsg.msgId",

            /* 2 */
            "AppMsg.parentMsgId",

            /* 3 */
            "AppMsg.summary",

            /* 4 */
            "AppMsg.preview",

            /* 5 */
            "AppMsg.localStatus",

            /* 6 */
            "AppMsg.lastModifyTimestamp",

            /* 7 */
            "AppMsg.behaviorId",

            /* 8 */
            "AppMsg.fromUserId",

            /* 9 */
            "AppMsg.contentType",

            /* 10 */
            "Statictics.unreadCount AS unreadCount",

            /* 11 */
            "Child.localStatus",

            /* 12 */
            "Child.fromUserId"
    };
    /**
     * Null until loadView reads it from the host arguments; it filters the queries, the
     * latest-message lookup and the flag update.
     */
    private String extensionType;
    private MessageObserver contentObserver;
    /**
     * dataChanged and searching are package-visible so PageListHandler can set dataChanged on
     * message 5 and read searching on message 4.
     */
    Boolean dataChanged = false;
    Boolean searching = false;
    private String keyword;
    /**
     * Created once by initLoader and reused; PageListHandler calls loadAll on it directly.
     */
    CardDataSource loader;
    /**
     * Set by fillNextPageTime and cleared by fillFirstPageTime; onRefreshRequested uses it to
     * choose loadNextPage over reload.
     */
    private Boolean requested = false;
    private PageListAdapter adapter;
    private ItemDataProvider dataProvider;
    /**
     * Built by the field initializer, so it already exists when loadView hands it to the
     * MessageObserver.
     */
    protected Handler handler = new PageListHandler(this);

    /**
     * Both true when no pull is in progress; onPullEvent sets them per pull direction, and they
     * back hasHeaderPull and hasFooter.
     */
    private boolean fromStart = true;
    private boolean fromEnd = true;
    private boolean autoLoadEnabled = false;

    @Override
    public String getSelection() {
        // A search overrides the incremental (changed data) selection.
        if (searching) {
            return "AppMsg.appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.userId=? AND AppMsg.extensionType=? AND (AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";

        } else if (dataChanged) {
            // Appends loader.getLastItemId() straight into the SQL, so for a last id of 1700 only
            // rows with lastModifyTimestamp >= 1700 match.
            return "AppMsg.appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.userId=? AND AppMsg.extensionType=? AND AppMsg.lastModifyTimestamp>="
                    + loader.getLastItemId();
        } else {
            return "AppMsg.appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.userId=? AND AppMsg.extensionType=?";
        }
    }

    @Override
    public String[] getSelectionArgs() {
        // appId and userId are read from the host and the UserInfo singleton at each call; in
        // search mode two copies of the wrapped keyword follow extensionType, one for each LIKE
        // clause on summary and preview.
        String appId = getHost().getAppId();
        String userId = UserInfo.getInstance().getUserId();
        if (!searching) {
            return new String[]{
                    appId,
                    userId,
                    appId,
                    userId,
                    appId,
                    userId,
                    extensionType
            };
        } else {
            return new String[]{
                    appId,
                    userId,
                    appId,
                    userId,
                    appId,
                    userId,
                    extensionType,
                    toLikePattern(keyword),
                    toLikePattern(keyword)
            };
        }
    }

    /**
     * Wraps the input in % wildcards, e.g. "abc" becomes "%abc%"; String.format renders a null
     * input as "%null%".
     */
    protected static String toLikePattern(String input) {
        return String.format("%%%s%%", input);
    }

    /**
     * Unregisters the content observer, removes pending messages 1, 2 and 3 so no queued load
     * request fires late, clears the loader caches, then updates read flags before the base start;
     * messages 4 and 5 stay queued.
     */
    @Override
    protected final void onStart() {

        Context context = getHost().getContext();

        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (handler != null) {
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.removeMessages(3);
        }
        if (loader != null) {
            loader.clearCaches();
        }
        showOptionsDialog();
        super.onStart();
    }

    /**
     * Asks AppMsgManager to update message flags for this app, user and extension type; only when
     * it reports updates is ServiceCalls.deleteDataList called with the app id, and an exception
     * from that call is logged, not thrown.
     */
    protected void showOptionsDialog() {
        WidgetEnvironment host = getHost();

        Context context = host.getContext();
        AppMsgManager msgMgr = AppMsgManager
                .getInstance(context.getApplicationContext());
        boolean hasFlagUpdates = msgMgr.updateMessageFlag(host.getAppId(),
                UserInfo.getInstance().getUserId(),
                extensionType);
        if (hasFlagUpdates) {
            try {
                ServiceCalls.deleteDataList(new String[]{host.getAppId()});
            } catch (Exception e) {
                AppLogger.logError("BasePageListWidget", "syncRead error", e);
            }
        }
    }

    /**
     * Clears requested so the next refresh reloads, and only when the request already carries an
     * id replaces it with the newest local message's id and modification time, or null when none
     * exists. Without a local message the time left by the base call is what the footer uses; a
     * positive time sets the footer to the relative update time.
     */
    @Override
    protected void fillFirstPageTime(MqttMessage request) {
        super.fillFirstPageTime(request);
        requested = false;
        String msgId = request.getId();
        if (msgId != null) {
            Context context = getHost().getContext();
            AppMsg info = findLatestMsg();
            if (info != null) {
                request.setId(info.getMsgId());
                request.setLastModifyTime(TimeFormatUtil.formatFullTime(new Date(
                        info.getLastModifyTimestamp())));
            } else {
                request.setId((String) null);
            }
            request.setExtensionType(extensionType);
            long lastModifyTimeMills = TimeFormatUtil.getTimeMillis(request.getLastModifyTime());
            if (lastModifyTimeMills > 0) {
                setPullFooterText(context.getString(R.string.widget_pull_list_last_update_time,
                        TimeFormatUtil.formatRelativeDateTime(context, lastModifyTimeMills)));
            }
        }
    }

    /**
     * fillFirstPageTime treats a null result as no local message.
     */
    protected AppMsg findLatestMsg() {
        WidgetEnvironment host = getHost();
        AppMsg info = AppMsg.findLatestByExtensionType(host.getContext(),
                host.getAppId(),
                null,
                UserInfo.getInstance().getUserId(),
                extensionType);
        return info;
    }

    /**
     * Creates the adapter once with the shared data provider and installs it as the list adapter;
     * later calls return the same instance.
     */
    protected PageListAdapter loadFirstPage() {
        if (adapter == null) {
            WidgetEnvironment host = getHost();
            CardDataSource cardLoader = loader;
            adapter = new PageListAdapter(host, getOrCreateDataProvider());
            setListAdapter(adapter);
        }
        return adapter;
    }

    /**
     * Returns the current adapter, or null before loadFirstPage has run; PageListHandler uses that
     * null to decide when to create it.
     */
    protected PageListAdapter updateFooterState() {
        return adapter;
    }

    protected final boolean isAutoLoadEnabled() {
        return autoLoadEnabled;
    }

    @Override
    public final String getSortOrder() {
        return "AppMsg.lastModifyTimestamp DESC";
    }

    public final boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    protected final boolean isReverseOrder() {
        return false;
    }

    /**
     * dataChanged is cleared first so the coming query drops the timestamp filter; after a
     * next-page request (requested true) it loads the following page, otherwise it reloads from
     * the start.
     */
    @Override
    protected final void onRefreshRequested() {
        dataChanged = false;
        if (requested) {
            loader.loadNextPage();
        } else {
            loader.reload();
        }
        super.onRefreshRequested();
    }

    @Override
    protected final boolean hasPullHeader() {
        return false;
    }

    @Override
    protected final boolean hasFooter() {
        // The footer is shown only while fromEnd is true; onPullEvent clears it during a
        // pull from the start.
        return fromEnd;
    }

    /**
     * When the loader has a last item key, it becomes the request id along with the extension
     * type; an empty key leaves the request untouched, but requested is still set.
     */
    @Override
    protected void fillNextPageTime(MqttMessage request) {
        requested = true;
        String startTime = loader.getLastItemKey();

        if (!StringUtil.isEmpty(startTime)) {
            request.setId(startTime);
            request.setExtension(extensionType);
        }
    }

    /**
     * Becoming visible creates the loader if needed and reloads it; hiding does nothing.
     */
    @Override
    public final void onVisibilityChanged(boolean action) {
        if (action) {
            initLoader();
        }
    }

    @Override
    public final void onItemsChanged(ArrayList<FootItem> oldItems, ArrayList<FootItem> newItems) {

    }

    /**
     * Posts the list as message 4 so the adapter is changed on the handler's thread, not on the
     * thread that delivered the results.
     */
    @Override
    public final void onItemsLoaded(ArrayList<FootItem> items) {
        handler.sendMessage(handler.obtainMessage(4, items));
    }

    /**
     * Stores the given string as the keyword, turns on searching and reloads, so the next query
     * uses the LIKE selection.
     */
    @Override
    public final void onLoadError(String keyword) {
        super.onLoadError(keyword);
        this.keyword = keyword;
        searching = true;
        initLoader();
    }

    /**
     * Clears the keyword and searching, then reloads with the plain selection.
     */
    @Override
    public final void onLoadRecovered() {
        super.onLoadRecovered();

        this.keyword = "";
        searching = false;
        initLoader();
    }

    @Override
    public String[] getProjection() {
        return projection;
    }

    /**
     * A null cursor yields null; otherwise each setter reads the column index fixed by projection.
     */
    @Override
    public FootItem parseCursor(Cursor cursor) {
        FootItem item = null;
        if (cursor != null) {
            item = new FootItem();
            item.setMsgId(cursor.getString(1));
            item.setParentMsgId(cursor.getString(2));
            item.setSummary(cursor.getString(3));
            item.setPreview(cursor.getString(4));
            item.setLocalStatus(cursor.getInt(5));
            item.setLastModifyTimestamp(cursor.getLong(6));
            item.setBehaviorId(cursor.getString(7));
            item.setFromUserId(cursor.getString(8));
            item.setContentType(cursor.getString(9));
            item.setUnreadCount(cursor.getInt(10));
            item.setChildLocalStatus(cursor.getInt(11));
            item.setChildFromUserId(cursor.getString(12));
        }
        return item;
    }

    @Override
    public Uri getContentUri() {
        return AmUris.selfUnreadGroupByMsgId;
    }

    /**
     * While refreshing, only the pulled edge stays enabled: a pull from the start turns off the
     * footer, a pull from the end turns off the header pull. RESET turns both back on, other
     * states change nothing, and each change is followed by updatePullMode.
     */
    @Override
    public final void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        super.onPullEvent(refreshView, state, direction);

        switch (state) {
            case REFRESHING:
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    fromStart = true;
                    fromEnd = false;
                    updatePullMode();
                }
                if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    fromStart = false;
                    fromEnd = true;
                    updatePullMode();
                }
                break;
            case RESET:
                fromStart = true;
                fromEnd = true;
                updatePullMode();
                break;
        }
    }

    protected final boolean isSearching() {
        return searching;
    }

    protected final String getKeyword() {
        return keyword;
    }

    @Override
    protected final boolean hasHeaderPull() {
        return fromStart;
    }

    protected final String getExtensionType() {
        return extensionType;
    }

    /**
     * Creates the provider once and attaches the host before first use; loadFirstPage hands this
     * same instance to the adapter.
     */
    protected ItemDataProvider getOrCreateDataProvider() {
        if (dataProvider == null) {
            dataProvider = new ItemDataProvider();
            dataProvider.attachHost(getHost());
        }
        return dataProvider;
    }

    public final CardDataSource getLoader() {
        return loader;
    }

    /**
     * Creates the CardDataSource once, passing this widget, then reloads on every call;
     * onLoadError, onLoadRecovered, onVisibilityChanged and initFooter all route through here.
     */
    private void initLoader() {
        if (loader == null) {
            loader = new CardDataSource(getHost(), this, false, false, false, false, false);
        }
        loader.reload();
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup parent) {

        // Setup runs only for a null view. extensionType is read before super.loadView and
        // showOptionsDialog use it.
        if (view == null) {
            WidgetEnvironment host = getHost();
            extensionType = getHost().getArguments().getString("extension_type");
            // The observer posts to handler, and the true flag also reports changes at URIs below
            // the app's list URI.
            contentObserver = new MessageObserver(handler);
            Context context = host.getContext();
            context.getContentResolver().registerContentObserver(
                    AppMsgManager.listContentChangeUri(host.getAppId()), true,
                    contentObserver);
            view = super.loadView(view, inflater, parent);
            showOptionsDialog();
        }
        return view;
    }

    /**
     * After base footer setup, registers item clicks and starts the loader, so the first load
     * begins here.
     */
    @Override
    protected final void initFooter(ViewGroup parent) {
        super.initFooter(parent);
        setOnItemClickListener(this);
        initLoader();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A null item is ignored; otherwise its title, group key and send status go to
        // handleItemAction.
        final FootItem ai = (FootItem) parent.getItemAtPosition(position);
        if (ai != null) {
            String content = ai.getTitle();
            handleItemAction(parent, position, ai.getGroupKey(), content, ai.getSendStatus());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Positions inside the ListView header area return false unhandled; e.g. with one header,
        // position 0 gives pos -1 and is rejected.
        if ((parent instanceof ListView)) {
            int pos = position - ((ListView) parent).getHeaderViewsCount();
            if (pos < 0) {
                return false;
            }
        }
        FootItem fi = (FootItem) parent.getItemAtPosition(position);

        // The item is looked up by the raw position, and handleSendFailure's result tells the view
        // whether the long click was consumed.
        return handleSendFailure(fi.getGroupKey(), fi.getSendStatus(), fi.getReadCount());
    }
}
