package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.logic.loader.ContactLoaderListener;
import cn.rallatra.mforce.ui.adapter.CursorListAdapter;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

/**
 * A cursor-backed message list. The loader runs the query, and each result is swapped into a
 * single CursorAdapter.
 */
public class MessageListFragment extends ItemViewBinder implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ContactLoaderListener {
    /**
     * Other code reads columns by position: 1 msgId, 3 summary, 4 preview, 5 localStatus, 6
     * timestamp, 7 behaviorId, 8 fromUserId, 9 contentType, 10 unreadCount, 11 child status, 12
     * child user. An override of getProjection must keep these positions.
     */
    protected static final String PROJECTION[] = new String[] {
            "AppMsg._id AS _id",//0
            "AppMsg.msgId",//1
            "AppMsg.parentMsgId",
            "AppMsg.summary",
            "AppMsg.preview",
            "AppMsg.localStatus",//5
            "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId",
            "AppMsg.fromUserId",
            "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount",//10
            "Child.localStatus",
            "Child.fromUserId",
    };
    private CursorAdapter cursorAdapter;
    private ReplyItemAdapter dataHelper;
    private String displayMode;
    private String filterKeyword;
    private ContactLoaderCallbacks loader;

    private void initLoader() {
        // The loader is created once and then reused. Every call restarts loading, so a changed
        // filterKeyword takes effect on the next query.
        if (this.loader == null) {
            this.loader = new ContactLoaderCallbacks(this.getHost(), this, this.isGrouped(), this.dismissProgress(), this.isSearchable(), this.isCacheEnabled());
        }

        this.loader.startLoading();
    }

    protected String[] getProjection() {
        return PROJECTION;
    }

    protected boolean dismissProgress() {
        return true;
    }

    protected boolean showOptionsDialog() {
        return true;
    }

    protected ReplyItemAdapter createDataHelper() {
        return new MessageDataHelper(this.displayMode);
    }

    protected final ReplyItemAdapter getDataHelper() {
        // Created lazily. attachHost and setFragment run only on the first call.
        if (this.dataHelper == null) {
            this.dataHelper = this.createDataHelper();
            this.dataHelper.attachHost(this.getHost());
            if (this.dataHelper instanceof MessageDataHelper) {
                ((MessageDataHelper) this.dataHelper).setFragment(this);
            }
        }

        return this.dataHelper;
    }

    @Override
    public Cursor loadCursor(ContactLoaderCallbacks loaderCallbacks) {
        WidgetEnvironment host = this.getHost();
        Context context = host.getContext();
        String appId = host.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        String msgId = host.getMsgId();
        // Timeline mode queries root messages; otherwise messages are filtered by summary. Both
        // use filterKeyword, which is null when no filter is set.
        Cursor cursor = this.isTimeline() ? MessageQueries.queryRootMsgsWithSearch(context, this.getProjection(), appId, msgId, this.filterKeyword, "AppMsg.lastModifyTimestamp DESC", userId) : MessageQueries.queryMsgsWithSummaryFilter(context, this.getProjection(), appId, msgId, this.filterKeyword, "AppMsg.lastModifyTimestamp DESC", userId);
        return cursor;
    }

    protected CursorAdapter createCursorAdapter(Cursor cursor) {
        WidgetEnvironment host = this.getHost();
        Context context = host.getContext();
        return new MessageCursorAdapter(context, cursor, this.getDataHelper());
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup group) {
        if (view == null) {
            WidgetNode property = this.getProperty();
            if (property != null && property.hasKey("display")) {
                this.displayMode = property.getString("display");
            }

            view = super.loadView(view, inflater, group);
        }

        return view;
    }

    @Override
    public final void clear() {
        // Dropping the cursor empties the list but keeps the adapter for the next load.
        CursorAdapter adapter = this.cursorAdapter;
        if (adapter != null) {
            adapter.changeCursor(null);
        }

    }

    @Override
    protected final void initFooter(ViewGroup group) {
        // Listeners are installed before loading starts. Long-click is wired only when
        // showOptionsDialog is true.
        super.initFooter(group);
        this.setOnItemClickListener(this);
        if (this.showOptionsDialog()) {
            this.setOnItemLongClickListener(this);
        }

        this.initLoader();
    }

    @Override
    public void onCursorLoaded(ContactLoaderCallbacks loaderCallbacks, Cursor cursor) {
        // The first result creates and attaches the adapter. Later results swap the cursor, and
        // changeCursor closes the previous one.
        if (this.cursorAdapter == null) {
            this.cursorAdapter = this.createCursorAdapter(cursor);
            this.setListAdapter(this.cursorAdapter);
        } else {
            this.cursorAdapter.changeCursor(cursor);
        }

        this.refreshComplete();
    }

    protected boolean isGrouped() {
        return false;
    }

    protected boolean isSearchable() {
        return false;
    }

    protected boolean isCacheEnabled() {
        return true;
    }

    protected final ContactLoaderCallbacks getLoader() {
        return this.loader;
    }

    protected final String getFilter() {
        return this.filterKeyword;
    }

    protected String getSortOrder() {
        return "AppMsg.lastModifyTimestamp DESC";
    }

    protected final ListAdapter getListAdapter() {
        return this.cursorAdapter;
    }

    @Override
    protected void onStart() {
        // Discards the adapter and loader. The next initLoader creates a new loader, and its first
        // result creates a new adapter.
        super.onStart();
        if (this.cursorAdapter != null) {
            this.cursorAdapter.changeCursor(null);
            this.cursorAdapter.notifyDataSetInvalidated();
            if (this.cursorAdapter instanceof CursorListAdapter) {
                ((CursorListAdapter) this.cursorAdapter).onDataUpdated();
            }

            this.cursorAdapter = null;
        }

        if (this.loader != null) {
            this.loader.reset();
            this.loader = null;
        }

    }

    /**
     * Needs a non-null loader. Rows with rank 1 are skipped. Status -10 adds one, and unless the
     * rank is 2 the row's unreadCount is added. Example: rank 0, status -10, count 3 gives 4; rank
     * 2 gives 1. The total goes to the host as message 1004.
     */
    protected final void countUnread(Cursor cursor) {
        int unreadTotal = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int localStatus = cursor.getInt(5);
                String msgId = cursor.getString(1);
                ContactLoaderCallbacks loaderCallbacks = this.loader;
                int sortRank = loaderCallbacks.getSortRank(msgId);
                if (sortRank != 1) {
                    if (-10 == localStatus) {
                        ++unreadTotal;
                    }

                    if (sortRank != 2) {
                        unreadTotal += cursor.getInt(10);
                    }
                }
            } while (cursor.moveToNext());
        }

        this.getHost().sendMessage(this, 1004, Integer.valueOf(unreadTotal));
    }

    @Override
    public final void onLoadError(String keyword) {
        super.onLoadError(keyword);
        this.filterKeyword = keyword;
        this.initLoader();
    }

    public final int getUnreadCount(Cursor cursor) {
        // Returns 0 when caching is off. Otherwise it needs a non-null loader and returns the sort
        // rank of the row's msgId.
        int unreadCount;
        if (!this.isCacheEnabled()) {
            unreadCount = 0;
        } else {
            String msgId = cursor.getString(1);
            unreadCount = this.loader.getSortRank(msgId);
        }

        return unreadCount;
    }

    @Override
    public final void onLoadRecovered() {
        super.onLoadRecovered();
        this.filterKeyword = null;
        this.initLoader();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String behaviorId = cursor.getString(7);
        String msgId = cursor.getString(1);
        int localStatus = cursor.getInt(5);
        this.handleItemAction(parent, position, msgId, behaviorId, localStatus);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled;
        // Positions include header views. A long press on a header returns false and leaves the
        // event unhandled.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerCount = listView.getHeaderViewsCount();
            if (position - headerCount < 0) {
                handled = false;
                return handled;
            }
        }

        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String msgId = cursor.getString(1);
        int localStatus = cursor.getInt(5);
        int childStatus = cursor.getInt(11);
        handled = this.handleSendFailure(msgId, localStatus, childStatus);
        return handled;
    }

    protected boolean isTimeline() {
        return false;
    }
}
