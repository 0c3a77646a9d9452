/*
 * Base for message-list fragments. It binds query results to one StarredMsgAdapter and follows a
 * behavior link when an item is acted on. Fields read the rows by the column positions that
 * PROJECTION fixes.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager.LoaderCallbacks;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.CategorySelectionState;
import cn.rallatra.mforce.widget.adapter.AdapterWidgetContainer;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;

/**
 * Message list base class.
 *
 */
public abstract class FormItemBaseTwo extends ListFragmentBase implements LoaderCallbacks, DataHost {
    /**
     * CursorMessageFields reads these entries by position, so reordering or inserting an entry
     * shifts every index. Position 9 is unreadCount, 10 is Child.localStatus and 11 is
     * Child.fromUserId.
     */
    protected static final String[] PROJECTION = {
            "AppMsg._id AS _id", // 0
            "AppMsg.msgId",
            "AppMsg.summary",
            "AppMsg.preview",
            "AppMsg.localStatus",
            "AppMsg.lastModifyTimestamp",
            // App msg
            "AppMsg.behaviorId",
            "AppMsg.fromUserId",
            "AppMsg.contentType",
            // Statictics
            "Statictics.unreadCount AS unreadCount",
            // Cc msg
            "Child.localStatus",
            "Child.fromUserId",
    };
    private StarredMsgAdapter adapter;

    /**
     * Subclasses can override this to return an adapter subclass. initAdapter uses it the first
     * time it needs an adapter.
     */
    protected StarredMsgAdapter createAdapter(Context context, Cursor cursor, boolean autoRequery, PickerItemAdapter<Cursor> extra) {
        return new StarredMsgAdapter(context, cursor, autoRequery, extra);
    }

    protected final void initAdapter(CursorBundle data, CursorMessageFields fields, boolean showCount) {
        Cursor cursor = data.getCursor();
        CategorySelectionState info = data.getInfo();
        // When info is null the fields keep any account set by an earlier load, so the levels
        // still come from that account.
        if (info != null) {
            fields.setAccount(info);
        }

        // The adapter is built only on the first load and set on the list. Later loads swap in the
        // new cursor, so the list keeps its adapter and fields.
        if (adapter == null) {
            adapter = createAdapter(getActivity(), cursor, false, fields);
            setAdapter(adapter);
        } else {
            adapter.changeCursor(cursor);
        }

        //Calculate unread quantity
        if (showCount) {
            setTitleCount(data.getCount());
        }
    }

    /**
     * Show action dialog.
     *
     * @param item   The list item.
     * @param fields The message fields.
     * @param appId  The app id.
     */
    protected final void showActionDialog(Object item, MessageFields fields, String appId) {
        // Items in the local statuses -14, -13 and -12 have no behaviors, so nothing happens for
        // them.
        int localStatus = fields.getLocalStatus(item);
        if (localStatus == -14
                || localStatus == -13
                || localStatus == -12) {
            // No behaviors
            return;
        }

        final String behaviorId = fields.getBehaviorId(item);
        // Nothing is dispatched when the item carries no behaviorId.
        if (!StringUtil.isEmpty(behaviorId)) {
            final String msgId = fields.getMsgId(item);
            WidgetHelper.handleBehaviorLink(
                    new AdapterWidgetContainer(this),
                    getActivity(),
                    appId,
                    msgId,
                    behaviorId,
                    null
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // StarredMsgAdapter's own onDataUpdated does nothing, but an adapter returned by an
            // overridden createAdapter may act here.
            adapter.onDataUpdated();
        }
    }
}
