/*
 * Lists the members of one message and lets the user open a member's child list or change the
 * member set. onCreate reads the app id, message id, title and selection mode from the arguments.
 * onActivityCreated starts a ThrottledListLoader and asks OrgMemberManager to refresh the members.
 * Each loader delivery fills the adapter and rebuilds selectedNames, the user ids handed to the
 * single-select picker. The add button appears only when the current user sent the message, and a
 * picker returning RESULT_OK under request code 1 triggers another refresh.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.OrgMemberManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.loader.ThrottledListLoader;
import cn.rallatra.mforce.ui.MsgOrgChildMember;
import cn.rallatra.mforce.ui.SelectGroupsAndPersons;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 成员列表
 * 
 */
public final class MsgMemberListFragment extends ProgressDialogFragment
        implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Id of the only loader; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_MEMBER = 1;

    private String title;

    private String appId;

    private String msgId;

    private boolean multipleSelect;

    private ListView listView;

    private MemberItemAdapter adapter;

    /**
     * Distinct member user ids from the last load; it stays null until the first delivery, so a
     * picker opened before then gets null members.
     */
    private ArrayList<String> selectedNames;

    /**
     * Created on first use and reused for every later refresh.
     */
    private OrgMemberManager request;

    /**
     * 初始化列表信息
     * 
     * @param appId
     *            应用Id
     * @param msgId
     *            消息ID
     * @param title
     *            栏目标题
     * @return 列表实例
     */
    public static MsgMemberListFragment newInstance(String appId,
            String msgId, String title, boolean multipleSelect) {
        MsgMemberListFragment fragment = new MsgMemberListFragment();

        Bundle args = new Bundle();
        args.putString("app_id", appId);
        args.putString("msg_id", msgId);
        args.putString("title", title);
        args.putBoolean("multiple_select", multipleSelect);
        fragment.setArguments(args);
        return fragment;
    }

    // 从服务器刷新成员信息
    private void loadMembers() {
        if (request == null) {
            request = new OrgMemberManager(getActivity());
        }
        request.requestOrgMembers(appId, msgId, UserInfo.getInstance().getUserId());
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean canCompose = false;
        UserInfo userInfo = UserInfo.getInstance();
        String ownerId = userInfo.getUserId();

        // Compose is allowed only when the stored sender of this message matches the current user
        // id.
        if (StringUtil.equalsNonNull(
                AppMsg.getFromUserId(getActivity(), appId, msgId, ownerId),
                ownerId)) {// 自己是发起人直接显示"发起消息"按钮
            canCompose = true;
        }

        if (canCompose) {
            UiUtils.setupTitleRightImageButton(getView(), this,
                    R.drawable.ic_add);
        }

        // initLoader reuses an existing loader with this id, so a loader that already holds data
        // can deliver it again without a new query.
        getLoaderManager().initLoader(LOADER_MEMBER, null, this);
        loadMembers();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only RESULT_OK with request code 1 is handled here; everything else, including a
        // cancelled pick, goes to the parent.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        loadMembers();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Multiple selection opens a reselect screen built from the app and message ids,
                // while single selection passes the current member ids to the default pick intent.
                // Both return under request code 1.
                if (multipleSelect) {
                    Intent intent = SelectGroupsAndPersons.buildReselectIntent(getActivity(), appId, msgId);
                    startActivityForResult(intent, 1);
                    break;
                }

                // An empty selection becomes null rather than an empty array.
                String[] members = (selectedNames == null || selectedNames
                        .isEmpty()) ? null : selectedNames
                        .toArray(new String[selectedNames.size()]);
                startActivityForResult(
                        AppConfig.defaultService.createPickIntentWithTitle(getActivity(),
                                members, appId, msgId),
                        1);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        title = args.getString("title");
        appId = args.getString("app_id");
        msgId = args.getString("msg_id");
        multipleSelect = args.getBoolean("multiple_select", false);
    }

    @Override
    public final Loader<ArrayList<MsgMember2>> onCreateLoader(int id,
            Bundle args) {
        Loader<ArrayList<MsgMember2>> loader = null;
        switch (id) {
            case LOADER_MEMBER:
                loader = new ThrottledListLoader(getActivity(), appId, msgId,
                        UserInfo.getInstance().getUserId());
                break;
        }

        return loader;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_empty_list_view, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The loader is dropped with the view, and clearing the adapter makes the next
        // onLoadFinished build a new one bound to the new ListView.
        getLoaderManager().destroyLoader(LOADER_MEMBER);
        adapter = null;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View item, int pos,
            long rowId) {
        int headerCount = ((ListView) parent).getHeaderViewsCount();

        // Header rows come first in the position count, so a negative index means a header was
        // tapped and nothing opens. For example, with one header, position 0 is the header and
        // position 1 is the first member.
        int itemIndex = pos - headerCount;
        if (itemIndex < 0) {
            return;
        }

        // getItemAtPosition takes the raw position including headers, so pos is used here, not
        // itemIndex.
        MsgMember2 member = (MsgMember2) parent.getItemAtPosition(pos);

        if (member != null) {
            startActivity(MsgOrgChildMember.createIntent(getActivity(), appId, msgId, member.getMemberId(),
                    member.getUserName()));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        ArrayList<MsgMember2> members = (ArrayList<MsgMember2>) data;

        switch (loader.getId()) {
            case LOADER_MEMBER: {
                // The adapter is built on the first delivery to each view. Later deliveries swap its
                // items and notify the list.
                if (adapter == null) {
                    adapter = new MemberItemAdapter(getActivity());
                    adapter.setItems(members);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(members);
                    adapter.notifyDataSetChanged();
                }

                // The empty view is attached once, on the first delivery to this list.
                if (listView.getEmptyView() == null) {
                    UiUtils.setEmptyListView(listView, getView());
                }

                // Cleared on each delivery so that it reflects only the latest load.
                if (selectedNames == null) {
                    selectedNames = new ArrayList<String>();
                } else {
                    selectedNames.clear();
                }

                // 将已经选择的群组,组织架构信息取出来,用于跳转到选择列表页面默认选中信息
                if (members != null) {
                    for (MsgMember2 m : members) {
                        String name = m.getMemberUserId();
                        // The contains check keeps the ids unique; for example, members with user
                        // ids a, b, a give [a, b].
                        if (!selectedNames.contains(name)) {
                            selectedNames.add(name);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated starts the loader, so listView is set before
        // onLoadFinished uses it.
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        if (title != null) {
            UiUtils.setTitleTextOf(view, title);
        }

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setBackgroundResource(R.drawable.bg_window);
    }
}
