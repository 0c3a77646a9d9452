/*
 * Shows the members of one message in two grids. Members with role "creator" or "to" go to the top
 * grid, "cc" members go to the second grid, and any other role is dropped. onViewCreated finds the
 * views, then onActivityCreated fills both grids from the local member table and sends a network
 * request tagged with a random token. When the matching reply reports a positive count, onResult
 * reads the table again and refills both grids through the same setters, which preload contacts
 * into ContactCache before setting adapter items.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.HttpRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.ResultListener3;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.ItemRemoveListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class MsgMemberFragment extends cn.rallatra.mforce.ui.base.DualPanelFragment
        implements View.OnClickListener, ResultListener3 {

    protected MFContactGrid toGrid;
    protected MFContactGrid ccGrid;

    private LinearLayout toContainer;
    private LinearLayout ccContainer;

    /**
     * Adapter for the top grid, created on the first setToMembers call with this fragment as its
     * click listener.
     */
    protected ContactGridAdapter2 adapter;
    /**
     * Adapter for the cc grid. It is made in onActivityCreated before the first setCcMembers call,
     * which uses it without a null check.
     */
    private BaseMemberGridAdapter ccAdapter;

    private TextView toLabel;
    private TextView ccLabel;

    protected List<MemberInfo> toMembers;
    protected List<MemberInfo> ccMembers;
    protected List<MemberInfo> allMembers;

    private String appId;
    private String msgId;

    /**
     * Token of the latest request; replies carrying any other token are ignored.
     */
    private String requestToken;

    private DirectMessageSender loader;

    /**
     * Copies only the app and message ids from the starting intent into the arguments.
     */
    public static MsgMemberFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        args.putString("app_id", intent.getStringExtra("app_id"));
        args.putString("msg_id", intent.getStringExtra("msg_id"));
        MsgMemberFragment fragment = new MsgMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses one allMembers list. toMembers aliases it, so both change together. The adapter is
     * made on the first call and bound to each new grid, and later calls only refresh.
     */
    private synchronized void setToMembers(ArrayList<MemberInfo> membersInfo) {
        boolean noAdapter = false;

        if (allMembers != null) {
            allMembers.clear();
        }
        if (membersInfo != null) {
            if (allMembers == null) {
                allMembers = new ArrayList<MemberInfo>();
            }
            allMembers.addAll(membersInfo);
        }
        toMembers = allMembers;

        // The top section is shown on every call, even when the list is empty.
        toContainer.setVisibility(View.VISIBLE);
        toGrid.setVisibility(View.VISIBLE);
        noAdapter = adapter == null;
        if (noAdapter) {
            adapter = new ContactGridAdapter2(getActivity(), UserInfo.getInstance().getUserId());
            adapter.setClickListener(this);
        }
        // A missing data source marks a grid seen for the first time, so the click listener is
        // attached only then.
        boolean unbound = toGrid.getDataSource() == null;
        if (unbound) {
            toGrid.setListener(new MemberClickListener2(this));
        }
        // Contacts are preloaded before the items are set so that the adapter's cache lookups
        // during binding can find them.
        notifyContacts(allMembers);
        adapter.setItems(allMembers);
        if (unbound) {
            toGrid.bindItem(adapter);
        } else {
            toGrid.refresh();
        }
    }

    /**
     * Passes the member ids to the cache as one array the size of the list, with null slots for
     * null members or empty ids. For example, members a, null, c give the ids a, null, c.
     */
    private void notifyContacts(List<MemberInfo> memberList) {
        if (memberList == null || memberList.isEmpty()) {
            return;
        }

        int size = memberList.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; ++i) {
            MemberInfo member = memberList.get(i);
            if (member != null && !StringUtil.isEmpty(member.getUserId())) {
                ids[i] = member.getUserId();
            }
        }

        ContactCache.getInstance(getActivity(), UserInfo.getInstance().getUserId()).preload(ids);
    }

    private synchronized void setCcMembers(ArrayList<MemberInfo> membersInfo) {
        // An empty or null list hides the cc section but keeps the previous ccMembers and adapter
        // items. The grid is still bound or refreshed below.
        if (membersInfo == null || membersInfo.isEmpty()) {
            ccContainer.setVisibility(View.GONE);
            ccGrid.setVisibility(View.GONE);
        } else {
            ccContainer.setVisibility(View.VISIBLE);
            ccGrid.setVisibility(View.VISIBLE);
            ccMembers = membersInfo;
            if (membersInfo != null) {
                new ArrayList<MemberInfo>().addAll(membersInfo);
            }
            notifyContacts(ccMembers);
            ccAdapter.setItems(ccMembers);
        }
        if (ccGrid.getDataSource() == null) {
            ccGrid.bindItem(ccAdapter);
        } else {
            ccGrid.refresh();
        }

    }

    @Override
    public final void onResult(DirectMessageSender sender, int status, String requestToken,
            Intent data) {
        // Replies are dropped once the fragment is detached, when the status is not 0, or when
        // they come from a sender other than the current loader.
        if (!isAdded()) {
            return;
        }
        if (status != 0 || sender != this.loader) {
            return;
        }

        if (!StringUtil.equalsNonNull(requestToken, this.requestToken)) {
            return;
        }

        // A missing or non-positive "count" extra leaves the grids as they were loaded from the
        // table.
        if (data.getIntExtra("count", 0) <= 0) {
            return;
        }

        // Repeats the same role split as onActivityCreated on a fresh read of the table.
        ArrayList<MemberInfo> memberInfos = MsgMember2.listMembersByMsg(getActivity(), appId,
                msgId, UserInfo.getInstance().getUserId(), true);
        ArrayList<MemberInfo> planners = new ArrayList<MemberInfo>();
        ArrayList<MemberInfo> actors = new ArrayList<MemberInfo>();
        for (MemberInfo member : memberInfos) {
            String role = member.getRole();
            if ("creator".equals(role) || "to".equals(role)) {
                planners.add(member);
            } else if ("cc".equals(role)) {
                actors.add(member);
            }
        }

        setToMembers(planners);
        setCcMembers(actors);

        // Clearing the read list does not affect the grids. allMembers holds a copy, and ccMembers
        // is the separate actors list.
        if (memberInfos != null) {
            memberInfos.clear();
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        appId = args.getString("app_id");
        msgId = args.getString("msg_id");
        // The local read fills both grids right away, before the network reply arrives.
        ArrayList<MemberInfo> memberInfos = MsgMember2.listMembersByMsg(getActivity(), appId,
                msgId, UserInfo.getInstance().getUserId(), true);
        ArrayList<MemberInfo> planners = new ArrayList<MemberInfo>();
        ArrayList<MemberInfo> actors = new ArrayList<MemberInfo>();
        for (MemberInfo member : memberInfos) {
            String role = member.getRole();
            if ("creator".equals(role) || "to".equals(role)) {
                planners.add(member);
            } else if ("cc".equals(role)) {
                actors.add(member);
            }
        }

        // The cc grid's action listener wraps this member listener, so member clicks in both grids
        // go through MemberClickListener2.
        MemberClickListener2 memberListener = new MemberClickListener2(this);

        ccAdapter = new ContactGridAdapter2(getActivity(), UserInfo.getInstance().getUserId());
        ccGrid.setListener(new GridActionListener(ccGrid, ccAdapter, memberListener));
        ccGrid.setItemRemoveListener(new ItemRemoveListener(ccGrid, ccAdapter));
        ccAdapter.setClickListener(new GridClickListener(ccGrid, ccAdapter));

        setToMembers(planners);
        setCcMembers(actors);

        // The loader and token are set just before sending, and onResult checks both so that only
        // this request's reply is accepted.
        loader = new DirectMessageSender(getActivity(), this);
        requestToken = AppMsgManager.randomId();
        HttpRequestManager.getInstance(getActivity().getApplicationContext()).sendMessage(appId,
                msgId, requestToken, loader);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {

        case R.id.title_left_btn:
            getActivity().onBackPressed();
            break;

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_member, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.widget_event_msgmember);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        toLabel = (TextView) view.findViewById(R.id.text_to);
        ccLabel = (TextView) view.findViewById(R.id.text_cc);

        toGrid = (MFContactGrid) view.findViewById(R.id.grid_to);
        toGrid.setExpandHeight(true);
        ccGrid = (MFContactGrid) view.findViewById(R.id.grid_cc);
        ccGrid.setExpandHeight(true);

        toContainer = (LinearLayout) view.findViewById(R.id.msg_member_to);
        ccContainer = (LinearLayout) view.findViewById(R.id.msg_member_cc);

        // Both sections start visible; setCcMembers hides the cc section when it has no members.
        toContainer.setVisibility(View.VISIBLE);
        ccContainer.setVisibility(View.VISIBLE);

        toLabel.setText(getString(R.string.widget_planner));
        ccLabel.setText(getString(R.string.widget_actor));
    }
}
