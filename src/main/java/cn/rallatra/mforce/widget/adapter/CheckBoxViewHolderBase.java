/*
 * Shows a list of messages for the host's app and message, loaded in the background through a
 * support-library loader. loadView inflates the list once, reads the isOrder property and starts
 * loader 20007, or signals a content change if a loader already exists. onCreateLoader builds a
 * ContentCursorLoader for the host's app, message and current user. onLoadFinished shows or hides
 * the root view by row count and creates the adapter on the first result. onStart drops the
 * adapter's cursor and destroys the loader, and subclasses can change the padding, the adapter and
 * the includeAll flag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.view.ExtendListView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class CheckBoxViewHolderBase extends Widget
        implements LoaderCallbacks {

    /**
     * Its order matches the column indexes that ContactSelectAdapterBase reads: 2 preview, 3
     * createTimestamp, 4 fromUserId and 5 summary.
     */
    protected static final String[] projection = new String[] {
            "AppMsg._id AS _id",
            "AppMsg.msgId",
            "AppMsg.preview",
            "AppMsg.createTimestamp",
            "AppMsg.fromUserId",
            "AppMsg.summary",
            "AppMsg.extension"};

    /**
     * Created from the first load result and reused afterwards. onStart clears it so that the next
     * result builds a fresh one.
     */
    private CursorAdapter adapter;

    private ExtendListView listView;

    /**
     * Kept so that a later fresh inflate re-triggers the existing loader instead of initialising a
     * new one.
     */
    private Loader loader;
    
    private ContactSelectAdapterBase cursorHelper;
    
    /**
     * 是否按顺序
     */
    private boolean orderFlag;

    /**
     * Top padding applied to the list in loadView. Subclasses override it to change spacing.
     */
    protected int getTopPadding(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.widget_card_item_margin_top);
    }
    
    protected int getBottomPadding(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.widget_card_item_margin_bottom);
    }
    
    /**
     * Called once from onLoadFinished with the first cursor, which may be null. The shared
     * ContactSelectAdapterBase supplies each row's text.
     */
    protected CursorAdapter createAdapter(Cursor cursor) {
        return new ReplyListAdapter4(getHost().getContext(), cursor, true, getCursorHelper());
    }
    
    @Override
    protected View loadView(final View convertView, 
            LayoutInflater inflater, ViewGroup parent) {
        final View rootView;
        // A recycled view is returned unchanged. The flag, list setup and loader start below
        // happen only on a fresh inflate.
        if (convertView != null) {
            rootView = convertView;
        } else {
            WidgetNode property = getProperty();
            // Read before getCursorHelper first runs, because the helper captures this value once,
            // when it is created.
            orderFlag = WidgetHelper.isTrueProperty(property, "isOrder");
            rootView = inflater.inflate(R.layout.extend_listview, parent, false);
            listView = (ExtendListView) rootView.findViewById(R.id.widget_list);
            Resources resources = listView.getResources();
            listView.setPadding(0, getTopPadding(resources), 0, getBottomPadding(resources));
            listView.initLayout();
            // The list starts hidden and disabled. onLoadFinished only toggles the root view's
            // visibility, not the list's.
            listView.setVisibility(View.GONE);
            listView.setEnabled(false);
            if (loader == null) {
                // 20007 is the same id that onStart destroys, so the two must change together.
                loader = WidgetHelper.initLoader(getHost(), 20007, this);
            } else {
                loader.onContentChanged();
            }            
        }
        return rootView;
    }    
    
    @Override
    protected void onStart() {
        // Swaps in a null cursor to release the current one, discards the adapter, then destroys
        // loader 20007.
        super.onStart();
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
        WidgetHelper.destroyLoader(getHost(), 20007);
    }

    /**
     * Lazily creates one helper per widget, bound to the host and to orderFlag as it was read at
     * inflate time.
     */
    protected ContactSelectAdapterBase getCursorHelper() {
        if (cursorHelper == null) {
            cursorHelper = new ContactSelectAdapterBase(getHost(), orderFlag);
        }
        return cursorHelper;
    }
    
    /**
     * Passed as the last ContentCursorLoader argument. Subclasses may override it.
     */
    protected boolean includeAll() {
        return false;
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WidgetEnvironment env = getHost();
        return new ContentCursorLoader(env.getContext(),
                env.getAppId(), env.getMsgId(), UserInfo.getInstance().getUserId(),
                includeAll());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null result is handled like an empty cursor: the root view is hidden and the adapter
        // receives null.
        Cursor newCursor = null;
        if (data != null) {
            newCursor = (Cursor) data;
        }
        View rootView = getWidgetRootView();
        int oldVisibility = rootView.getVisibility();
        // For example, a cursor with 3 rows makes the root VISIBLE, while 0 rows or a null cursor
        // makes it GONE.
        if (newCursor != null && newCursor.getCount() > 0) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
        
        // The first result creates the adapter and attaches it to the list. Later results go
        // through CursorAdapter.changeCursor, which closes the previous cursor.
        CursorAdapter adapter = this.adapter;
        if (adapter == null) {
            adapter = this.adapter = createAdapter(newCursor);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(newCursor);
        }
        // The host is dismissed only when visibility actually flipped, for example from GONE to
        // VISIBLE after the first non-empty load.
        if (oldVisibility != rootView.getVisibility()) {
            getHost().dismiss();
        }
    }

    /**
     * Drops the cursor reference when the loader resets but keeps the adapter for the next result.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        CursorAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public final boolean isShown() {
        return listView != null && listView.getCount() > 0;
    }

    @Override
    protected final View getDividerTarget() {
        return getWidgetRootView();
    }

}
