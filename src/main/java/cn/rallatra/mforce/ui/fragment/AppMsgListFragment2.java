package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

/**
 * A list of one app's messages. The subclass starts a MessageLoader (with itself as the DataHost
 * that runs the query) and hands each CursorBundle to initAdapter; a tap opens the message in its
 * widget. The title comes from the "title" argument.
 */
public abstract class AppMsgListFragment2 extends DualPanelFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, DataHost, View.OnClickListener {

    private ListView listView;
    private StarredMsgAdapter adapter;
    private boolean loaded;

    /**
     * DataHost: the cursor of MessageLoader, for the given user.
     */
    @Override
    public final Cursor query(Context context, String userId) {
        return queryCursor(context, userId);
    }

    /**
     * The messages of the user; by default queryMessages without a filter text.
     */
    public Cursor queryCursor(Context context, String userId) {
        return queryMessages(context, null);
    }

    /**
     * The messages matching a filter text (null for all). The base class lists no messages of its
     * own; subclasses name the query.
     */
    public Cursor queryMessages(Context context, String filterText) {
        return null;
    }

    protected StarredMsgAdapter createAdapter(Context context, Cursor cursor, boolean showUnread,
            PickerItemAdapter<Cursor> itemAdapter) {
        return new StarredMsgAdapter(context, cursor, showUnread, itemAdapter);
    }

    /**
     * With selection, the row opened last stays marked in a dual panel.
     */
    protected boolean isSelectionEnabled() {
        return true;
    }

    /**
     * True: the list shows the first answer of the loader and later reloads are not taken.
     */
    protected boolean shouldLoadOnce() {
        return true;
    }

    protected final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    protected final void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    protected final ListView getListView() {
        return listView;
    }

    /**
     * Shows a loader's answer: the first one creates the adapter, later ones swap the cursor
     * (unless shouldLoadOnce, when they are closed unread).
     */
    protected final void initAdapter(CursorBundle data, CursorMessageFields fields, boolean showUnread) {
        if (!isAdded() || data == null) {
            return;
        }
        if (adapter == null) {
            adapter = createAdapter(getActivity(), data.getCursor(), showUnread, fields);
            listView.setAdapter(adapter);
        } else if (loaded && shouldLoadOnce()) {
            data.close();
            return;
        } else {
            adapter.changeCursor(data.getCursor());
        }
        loaded = true;
    }

    /**
     * Opens the message of the row in its app's widget.
     */
    protected final void openMessage(Cursor cursor, CursorMessageFields fields, String appId) {
        if (cursor == null) {
            return;
        }
        String msgId = fields.getMsgId(cursor);
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        Intent intent = WidgetActivity.createIntent(getActivity(), appId, msgId, fields.getBehaviorId(cursor));
        startActivity(intent);
    }

    /**
     * The action of a tap on a message that is not failed: the message opens.
     */
    protected final void showActionDialog(Cursor cursor, CursorMessageFields fields, String appId) {
        openMessage(cursor, fields, appId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_msg_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        UiUtils.setTitleTextOf(view, title != null ? title : "");
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        listView = (ListView) view.findViewById(R.id.list);
        UiUtils.setEmptyListView(listView, view);
        if (isSelectionEnabled() && isInDualPanel()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(0);
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
        loaded = false;
    }
}
