package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ConversationCursorLoader;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.ConnectStatusView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * Home content: the user's conversations, newest first, loaded by ConversationCursorLoader. The
 * title shows the total of unread messages; a tap opens the chat with that contact. Outside a dual
 * panel the title's left button opens the app menu.
 */
public final class MessageCenterFragment extends DualPanelFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int LOADER_CONVERSATIONS = 0;

    /**
     * Messages 0 after a load and 1 after a reset. Pending messages are removed in onDestroyView,
     * so none runs after the view is gone.
     */
    private final ReloadHandler handler = new ReloadHandler(this);
    private ConversationListAdapter adapter;
    private ListView listView;
    private TextView titleView;
    private String title;

    /**
     * The panel flag goes into the arguments, where DualPanelFragment reads it.
     */
    public static MessageCenterFragment newInstance(boolean inDualPanel) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        args.putBoolean("in_dual_panel", inDualPanel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the title with the sum of unread messages of the loaded conversations, or the plain
     * title when nothing is unread.
     */
    final void refreshTitle() {
        if (titleView == null) {
            return;
        }
        // Before onActivityCreated and after onDestroyView there is no adapter, and the count is
        // 0.
        int unread = adapter != null ? adapter.getUnreadCount() : 0;
        if (unread > 0) {
            // refresh_title takes the title, then the count; for example, the title with 3.
            titleView.setText(getString(R.string.refresh_title, title, unread));
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConnectStatusView statusView = (ConnectStatusView) view.findViewById(R.id.connect_status);
        if (statusView != null) {
            statusView.setFragment(this);
        }
        titleView = UiUtils.findTitleTextView(view);
        // Outside a dual panel the menu button slides the app menu in.
        if (!isInDualPanel()) {
            UiUtils.setTitleLeftBackImage(view, this).setImageResource(R.drawable.ic_home_menu);
        } else {
            UiUtils.hideTitleLeftButtons(view);
        }
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UiUtils.setEmptyListView(listView, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = getString(R.string.message_center_title);
        titleView.setText(title);
        adapter = new ConversationListAdapter(getActivity());
        listView.setAdapter(adapter);
        // After a configuration change, initLoader reuses the loader with this id and delivers its
        // last cursor again.
        getLoaderManager().initLoader(LOADER_CONVERSATIONS, savedInstanceState, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        // The loader ends with the view; the next onActivityCreated starts a new one.
        getLoaderManager().destroyLoader(LOADER_CONVERSATIONS);
        if (adapter != null) {
            // changeCursor closes the shown cursor when the view is destroyed.
            adapter.changeCursor(null);
            adapter = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ConversationCursorLoader(getActivity(), null, UserInfo.getInstance().getUserId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (adapter != null) {
            // swapCursor, not changeCursor: the loader owns the old cursor and closes it. The swap
            // also recomputes the unread sum.
            adapter.swapCursor(cursor);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        if (c == null) {
            return;
        }
        String contactId = c.getString(ConversationListAdapter.COL_CONTACT_ID);
        if (StringUtil.isEmpty(contactId)) {
            return;
        }
        // A group made from the chat comes back as request 4001, as in ContactInfoFragment2.
        startActivityForResult(Chat.createIntentWithTitle(getActivity(), contactId,
                c.getString(ConversationListAdapter.COL_NAME)), 4001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result opens a chat, using the "contact_id" extra of the result.
        if (requestCode == 4001 && resultCode == Activity.RESULT_OK) {
            startActivity(Chat.createIntent(getActivity(), data.getStringExtra("contact_id")));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
            case R.id.title_left_img_btn:
                // Reached only outside a dual panel, where the left button is shown.
                UserAppListFragment.attachMenu(this);
                break;
            default:
                break;
        }
    }
}
