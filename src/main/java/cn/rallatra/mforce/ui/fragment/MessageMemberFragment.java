/*
 * Shows the To and Cc members of one message in two contact grids, lets the user change them when
 * the operation list allows, and posts the changes. Arguments from newInstance carry the app and
 * message ids, the operation list and a display mode. onCreate, onViewCreated and
 * onActivityCreated run in that order: they read the ids, bind the views, then load members from
 * the local store, split them by mode and fill both grids. An HTTP load started at the end of
 * onActivityCreated replies through the DirectMessageSender onResult, which reloads the local
 * members and refreshes the grids and read counts. The title OK button compares the current lists
 * with the toOriginal and ccOriginal snapshots and sends one "3002" request, and any MessageSender
 * reply then closes the screen.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.HttpRequestManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.logic.message.MemberItem;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.ResultListener3;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.ItemRemoveListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.membergrid.OnGridStateListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is itself the click listener, the result listener for both senders and the grid
 * state listener, so every callback lands on this instance and works on its shared fields.
 */
public class MessageMemberFragment extends DualPanelFragment implements
        View.OnClickListener, ResultListener2, ResultListener3, OnGridStateListener {
    /**
     * User ids already sent as added To members by earlier OK presses; kept for the life of the
     * view so a later press does not send them again. They are created in onActivityCreated, so
     * onClick depends on that having run.
     */
    private ArrayList<String> sentToIds;
    /**
     * Same record for Cc additions, checked and filled by the Cc pass in onClick.
     */
    private ArrayList<String> sentCcIds;
    /**
     * User ids of removed-member entries already sent from onClick; this is the field, not the
     * local list of the same name in loadMembersByIds.
     */
    private ArrayList<String> allIds;
    String currentType;

    /**
     * The clear view inside the To container; onGridFlagsChanged shows it in place of the read
     * count while grid flag 4 is set.
     */
    View toClearButton;
    View ccClearButton;
    /**
     * Built on the first tap of a clear button and reused after that; dismissed and dropped in
     * onDestroyView.
     */
    private AlertDialog clearDialog;
    /**
     * Set to the tapped clear button each time the clear dialog is requested; both buttons share
     * one id, so this reference is the only record of which one was tapped.
     */
    View clickedView;

    /**
     * True when the To grid is editable, meaning the list holds "to" or "to_not_null". A null list
     * gives false, which is the case when newInstance got no operations.
     */
    protected static boolean isToEnabled(ArrayList<String> operations) {
        return operations != null
                && (operations.contains("to")
                || operations.contains("to_not_null"));
    }

    /**
     * Cc is editable only when the list holds "cc"; a null list gives false.
     */
    private static boolean isCcEnabled(ArrayList<String> operations) {
        return operations != null
                && operations.contains("cc");
    }


    /**
     * 是否响应排序功能
     */
    protected boolean isSortEnabled() {
        // Protected hook for subclasses; when it returns false, refreshToGrid skips level mode and
        // the sort of the To members.
        return true;
    }

    /**
     * Packs every argument into a Bundle that onCreate and onActivityCreated read later. show_what
     * selects the mode: 1 is Cc, 2 is confirm, 3 is convene, 4 is connect, and any other value
     * gives the plain To/Cc view.
     */
    public static MessageMemberFragment newInstance(String appId,
                                                    String msgId,
                                                    ArrayList<String> operations,
                                                    int what,
                                                    String creatorTitle,
                                                    String toTitle,
                                                    String ccTitle) {
        Bundle args = new Bundle();
        args.putString("app_id", appId);
        args.putString("msg_id", msgId);
        // An empty operation list is not stored. onActivityCreated's containsKey check then leaves
        // operationTypes null, and both isToEnabled and isCcEnabled return false.
        if (operations != null && !operations.isEmpty()) {
            args.putStringArrayList("operation_type", operations);
        }
        args.putInt("show_what", what);
        args.putString("creator_title", creatorTitle);
        args.putString("to_title", toTitle);
        args.putString("cc_title", ccTitle);

        MessageMemberFragment fragment = new MessageMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Converts members to ContactUser entries that all get one given status and keep their own
     * member type. The numeric user type becomes a string and no id is set. A null list returns an
     * empty list, not null.
     */
    private static ArrayList<ContactUser> toStatusData(List<MemberInfo> members, String status) {
        ArrayList<ContactUser> items = new ArrayList<ContactUser>();
        if (members != null) {
            for (MemberInfo m : members) {
                ContactUser item = new ContactUser();
                item.setStatus(status);
                item.setMemberType(m.getMemberType());
                item.setUserId(m.getMemberUserId());
                item.setUserName(m.getUserName());
                item.setUserType(String.valueOf(m.getUserType()));
                item.setAvatar(m.getUserAvatar());
                items.add(item);
            }
        }
        return items;
    }

    /**
     * yccUsers can be null
     */
    private static ArrayList<ContactUser> buildNewEntries(List<MemberInfo> netMembers,
                                                          List<MemberInfo> yccUsers,
                                                          String newType) {
        // Builds entries from the members of netMembers whose user id is absent from yccUsers,
        // each with the given type, the member id as id and status "0". onClick passes an original
        // snapshot as netMembers and the current list as yccUsers, so the result describes removed
        // members: originals [A, B, C] and current [A, C] give an entry for B. A null yccUsers
        // leaves netMembers unfiltered.
        ArrayList<ContactUser> targets = new ArrayList<ContactUser>();

        // First remove all the existing members
        List<MemberInfo> addMembers = new ArrayList<MemberInfo>();
        // Matches are removed from this copy, so the indexes used to walk netMembers stay stable
        // while the loop takes matches out.
        addMembers.addAll(netMembers);
        int netSize = netMembers.size();

        int yccSize = yccUsers != null ? yccUsers.size() : 0;

        for (int i = 0; i < netSize; i++) {
            for (int j = 0; j < yccSize; j++) {
                String userId = netMembers.get(i).getMemberUserId();
                // A null user id is compared as "" to avoid a NullPointerException; it then
                // matches only a yccUsers member whose id equals "".
                if (userId == null) {
                    userId = "";
                }
                if (userId.equals(yccUsers.get(j).getMemberUserId())) {
                    addMembers.remove(netMembers.get(i));
                }
            }
        }

        int size = addMembers.size();
        List<ContactUser> items = new ArrayList<ContactUser>();

        for (int i = 0; i < size; i++) {
            MemberInfo m = addMembers.get(i);
            ContactUser item = new ContactUser();
            item.setId(m.getMemberId());
            item.setMemberType(newType);
            item.setUserId(m.getMemberUserId());
            item.setUserName(m.getUserName());
            item.setUserType(String.valueOf(m.getUserType()));
            item.setAvatar(m.getUserAvatar());
            // Status "0" marks these removal entries, while additions built by toStatusData in
            // onClick carry "1".
            item.setStatus("0");
            items.add(item);
            targets.addAll(items);
        }

        addMembers.clear();

        return targets;
    }

    /**
     * Copies one contact's user id, name, type and avatar into both a MemberItem and a ContactUser
     * under the given member type. The int type stays an int on the member and becomes a string on
     * the ContactUser. Status is not touched here, so callers must set it.
     */
    private static void copyRecordFields(Contact r,
                                         MemberItem m,
                                         ContactUser i,
                                         String type) {
        m.setMemberType(type);
        String v = r.getUserId();
        m.setMemberUserId(v);
        i.setMemberType(type);
        i.setUserId(v);

        v = r.getName();
        m.setUserName(v);
        i.setUserName(v);

        int userType = r.getType();
        m.setUserType(userType);
        i.setUserType(String.valueOf(userType));

        v = r.getAvatar();
        m.setUserAvatar(v);
        i.setAvatar(v);
    }

    /**
     * The sender is created once, with a progress dialog and this fragment as result listener, so
     * onResult(MessageSender...) closes the screen after any reply. onDestroyView cancels and
     * nulls it, and the next call then builds a fresh one.
     */
    private void submitRequest(MqttMessage request) {
        if (requestSender == null) {
            requestSender = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()), this);
        }
        requestSender.send(request, true);
    }

    /**
     * The totals are set first because updateReadText reads toTotal or ccTotal as the denominator;
     * a null list gives a total of 0.
     */
    private void updateReadCounts(ArrayList<MemberInfo> toMembers, ArrayList<MemberInfo> ccMembers) {
        toTotal = toMembers != null ? toMembers.size() : 0;
        ccTotal = ccMembers != null ? ccMembers.size() : 0;
        updateReadText(toMembers, toReadCount);
        updateReadText(ccMembers, ccReadCount);
    }

    /**
     * Collects the members' user ids and preloads them into the contact cache for the current
     * user; nothing is shown on screen. A null member or an empty id leaves a null slot at its
     * index rather than shrinking the array. A null or empty list returns at once.
     */
    private void showUserSelector(List<MemberInfo> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        int count = members.size();
        String[] userIds = new String[count];
        MemberInfo k = null;
        for (int i = 0; i < count; i++) {
            k = members.get(i);
            if (k == null || StringUtil.isEmpty(k.getMemberUserId())) {
                continue;
            }
            userIds[i] = k.getMemberUserId();
        }
        ContactCache cache = ContactCache.getInstance(getActivity(), UserInfo.getInstance().getUserId());
        cache.preload(userIds);
    }

    /**
     * Counts members whose read state is "1" and shows "read of total" in the given view, choosing
     * the total by checking whether the view is toReadCount. For example, 3 To members with 2 read
     * pass the arguments 2 and 3. A null or empty list leaves the view's earlier text and
     * visibility in place.
     */
    private void updateReadText(List<MemberInfo> members, TextView readText) {
        if (members == null || members.isEmpty()) {
            return;
        }
        int count = 0;
        for (MemberInfo m : members) {
            // splitMembers sets the viewer's own entry to "1", so the viewer always counts as
            // having read.
            if ("1".equals(m.getReadState())) {
                count++;
            }
        }
        readText.setVisibility(View.VISIBLE);
        readText.setText(getString(R.string.msg_member_read_person,
                count,
                readText == toReadCount ? toTotal : ccTotal));
    }

    /**
     * 给指定的成员组装数据组，如果excludeMembers非空，则从数据中过滤掉这些已经有的
     *
     * @param userIds        要添加的成员ID
     * @param type           成员的类型
     * @param excludeMembers 排除的成员信息，新成员会追加到其中
     */
    protected final ArrayList<ContactUser> loadMembersByIds(String[] userIds,
                                                            String type,
                                                            List<MemberInfo> excludeMembers) {
        // Returns null for an empty id array and also when no contact passes the filters, so
        // callers must allow for null.
        int count = userIds.length;
        if (count <= 0) {
            return null;
        }

        int i = 0;
        ArrayList<String> ids = null;
        ArrayList<Contact> rawItems = new ArrayList<Contact>();

        // Build the current contacts
        ArrayList<String> allIds = new ArrayList<String>();
        if (excludeMembers != null && !excludeMembers.isEmpty()) {
            for (MemberInfo m : excludeMembers) {
                allIds.add(m.getMemberUserId());
            }
        }

        String myId = UserInfo.getInstance().getUserId();

        // Ids are gathered and looked up every 300 entries and again at the last one. For example,
        // 650 ids lead to queries of 300, 300 and then 50.
        for (i = 0; i < count; i++) {
            if (ids == null) {
                ids = new ArrayList<String>();
            }

            ids.add(userIds[i]);

            // Query the contacts in batches of 300
            if ((i + 1) % 300 == 0 || i == count - 1) {
                String[] cids = new String[ids.size()];
                ids.toArray(cids);

                ArrayList<Contact> users = Contact.listContactsByIdsPlain(getActivity(), cids, myId);

                if (users != null) {
                    int t = 0;
                    for (Contact u : users) {
                        t = u.getType();
                        // Only contacts of type 1, 13, 12 or 0 are kept; all others are dropped
                        // without notice.
                        if (t != 1
                                && t != 13
                                && t != 12
                                && t != 0) {
                            continue;
                        }
                        String idd = u.getUserId();
                        if (allIds.contains(idd)) {
                            continue;
                        }
                        rawItems.add(u);
                    }
                    users.clear();
                }

                // The same list is reused for the next batch, so it must be emptied after each
                // lookup.
                ids.clear();
            }
        }

        allIds.clear();

        count = rawItems.size();

        ArrayList<ContactUser> targetItems = null;
        if (count > 0) {
            final ArrayList<MemberItem> items = new ArrayList<MemberItem>(count);
            targetItems = new ArrayList<ContactUser>(count);

            for (Contact r : rawItems) {
                MemberItem m = new MemberItem();
                ContactUser item = new ContactUser();
                // Newly chosen members carry status "1".
                item.setStatus("1");
                copyRecordFields(r, m, item, type);
                items.add(m);
                targetItems.add(item);
            }

            // Appending the new members here is how onActivityResult grows ccMembers in place; the
            // returned ContactUser list is a separate object.
            if (excludeMembers != null) {
                excludeMembers.addAll(items);
            }
        }

        return targetItems;
    }

    /**
     * Builds a request for this message with the app and message id and the common fields.
     * Recipients are set only when the list has entries, then the type. prepare runs before the
     * random ref id is set. This class sends type "3002" for member changes and "3013" for call
     * again.
     */
    private MqttMessage buildRequest(List<ContactUser> target, String msgType) {
        MqttMessage msg = new MqttMessage();
        msg.setAppId(appId);
        msg.setId(msgId);
        NetworkUtils2.fillCommonFields(msg);
        if (target != null && !target.isEmpty()) {
            msg.setToUsers(target);
        }
        msg.setType(msgType);
        msg.prepare();
        msg.setRefId(AppMsgManager.randomId());
        return msg;
    }

    /**
     * Returns the Cc members' user ids in list order, or null when there are none.
     */
    protected final String[] getSelectedIds() {
        List<MemberInfo> ccMembers = this.ccMembers;
        String[] memberIds = null;
        if (ccMembers != null && !ccMembers.isEmpty()) {
            int count = ccMembers.size();
            memberIds = new String[count];

            for (int i = 0; i < count; i++) {
                memberIds[i] = ccMembers.get(i).getMemberUserId();
            }
        }

        return memberIds;
    }

    /**
     * Sorts the loaded members in place and splits them into To and Cc lists by mode. Confirm mode
     * skips the creator, puts status "5" or "7" in To and all else in Cc. Connect mode puts the
     * creator or status "8" in To and records that user id as creatorName, puts status "5" in Cc
     * and drops the rest. Otherwise, member type "to" goes to To and "cc" goes to Cc. Cc is
     * de-duplicated by user id, and To is too except in the plain mode: [to A, to A, cc B, cc B]
     * gives To [A, A] and Cc [B]. A list that gets no member stays null.
     */
    private MemberSplit splitMembers(ArrayList<MemberInfo> cursor) {
        boolean confirm = isConfirmMode, connect = isConnectMode;
        ArrayList<MemberInfo> toMembers = null;
        ArrayList<MemberInfo> ccMembers = null;
        ArrayList<String> toIds = null;
        ArrayList<String> ccIds = null;
        String creatorName = null;
        if (cursor != null && !cursor.isEmpty()) {
            String myId = UserInfo.getInstance().getUserId();
            Collections.sort(cursor, new MemberComparator(true, myId));
            // Whether a To member may appear more than once
            boolean convert = false;
            for (MemberInfo m : cursor) {
                boolean isTo = false;
                boolean cc = false;
                String memberType = m.getMemberType();
                String memberId = m.getMemberUserId();
                // The viewer is marked as having read before the split, so updateReadText counts
                // them.
                if (myId != null && myId.equals(memberId)) {
                    m.setReadState("1");
                }
                if (confirm) {
                    if ("creator".equals(memberType)) {
                        continue;
                    }
                    String servermemberStatus = m.getStatus();
                    if (!"5".equals(servermemberStatus) && !"7".equals(servermemberStatus)) {
                        cc = true;
                    } else {
                        isTo = true;
                        convert = false;
                    }
                } else if (connect) {
                    String servermemberStatus = m.getStatus();
                    if (!"creator".equals(memberType) && !"8".equals(servermemberStatus)) {
                        if ("5".equals(servermemberStatus)) {
                            cc = true;
                        }
                    } else {
                        creatorName = m.getMemberUserId();
                        convert = false;
                        isTo = true;
                    }
                } else if ("to".equals(memberType)) {
                    isTo = true;
                    convert = true;
                } else if ("cc".equals(memberType)) {
                    cc = true;
                }

                if (cc) {
                    if (ccMembers == null) {
                        ccMembers = new ArrayList<MemberInfo>();
                        ccIds = new ArrayList<String>();
                    }
                    if (!ccIds.contains(memberId)) {
                        // We avoid the duplication
                        ccIds.add(memberId);
                        ccMembers.add(m);
                    }
                } else if (isTo) {
                    if (toMembers == null) {
                        toMembers = new ArrayList<MemberInfo>();
                    }
                    if (convert) {
                        toMembers.add(m);
                    } else {
                        if (toIds == null) {
                            toIds = new ArrayList<String>();
                        }
                        if (!toIds.contains(memberId)) {
                            // We avoid the duplication
                            toIds.add(memberId);
                            toMembers.add(m);
                        }
                    }
                }
            }
        }

        // Only the id lists used for de-duplication are cleared; the member lists are returned to
        // the caller.
        if (toIds != null) {
            toIds.clear();
        }

        if (ccIds != null) {
            ccIds.clear();
        }
        MemberSplit split = new MemberSplit();
        split.setToMembers(toMembers);
        split.setCcMembers(ccMembers);
        split.setCreatorName(creatorName);
        return split;
    }

    /**
     * Hides the To section when To is not editable and either "not_display_to" is present or there
     * are no members. An editable To stays visible even when empty, so the user can add members.
     * Otherwise the members are copied into the reused toDisplayMembers list and the adapter and
     * listener are created on first use. In the plain mode with more than one member the list is
     * sorted, then contacts are preloaded and the grid is set or refreshed.
     */
    private synchronized void refreshToGrid(ArrayList<MemberInfo> toMembers) {
        boolean showTo = operationTypes != null && operationTypes.contains("not_display_to");
        boolean setupTo = false;
        if ((showTo
                || toMembers == null || toMembers.isEmpty())
                && !isToEnabled(operationTypes)) {
            toContainer.setVisibility(View.GONE);
            toGrid.setVisibility(View.GONE);
        } else {
            if(toDisplayMembers != null){
                toDisplayMembers.clear();
            }
            if (toMembers != null) {
                if(toDisplayMembers == null){
                    toDisplayMembers = new ArrayList<>();
                }
                toDisplayMembers.addAll(toMembers);
            }
            // toMembers now refers to the same list as toDisplayMembers; a successful To pick in
            // onActivityResult replaces toMembers with a new list, which ends that sharing.
            this.toMembers = toDisplayMembers;
            // The baseline for the OK button. It is a list built by splitMembers, separate from
            // toDisplayMembers, so sorting or editing the display list does not change it.
            toOriginal = toMembers != null ? toMembers : null;
            toContainer.setVisibility(View.VISIBLE);
            toGrid.setVisibility(View.VISIBLE);
            if (toAdapter == null) {
                setupTo = true;
            }

            // First call only: the adapter has to exist before setItems below, and setAdapter is
            // used in place of refresh.
            if (setupTo) {
                toAdapter = new MemberGridAdapter3(getActivity(), UserInfo.getInstance().getUserId());
                toAdapter.setClickListener(this);
                toGrid.setItemListener(new GridListener(this));
            }
            // Confirm and connect modes keep the order produced by splitMembers.
            if (!isConfirmMode && !isConnectMode) {
                if (toDisplayMembers != null && toDisplayMembers.size() > 1
                        && isSortEnabled()) {
                    toAdapter.setLevelMode(true);
                    getResources();
                    UiUtils.layoutContactGrid(toGrid);
                    Collections.sort(toDisplayMembers,
                            new MemberComparator(false, UserInfo.getInstance().getUserId()));
                }
            }
            showUserSelector(toDisplayMembers);

            toAdapter.setItems(toDisplayMembers);

            if (setupTo) {
                // Setup the top user
                toGrid.setAdapter(toAdapter);
            } else {
                toGrid.refresh();
            }
        }
    }

    private List<MemberInfo> toOriginal;
    private List<MemberInfo> ccOriginal;

    /**
     * Shows the Cc section when there are members or Cc is editable, and makes the passed list the
     * live ccMembers. ccOriginal is a copy, so members that loadMembersByIds later appends to
     * ccMembers count as additions on OK. When the section is hidden, ccMembers keeps its earlier
     * value.
     */
    private synchronized void refreshCcGrid(ArrayList<MemberInfo> ccMembers) {
        if ((ccMembers != null && !ccMembers.isEmpty()) || isCcEnabled(operationTypes)) {
            ccContainer.setVisibility(View.VISIBLE);
            ccGrid.setVisibility(View.VISIBLE);
            this.ccMembers = ccMembers;

            ArrayList<MemberInfo> tempMembers = null;
            if (ccMembers != null) {
                tempMembers = new ArrayList<MemberInfo>();
                tempMembers.addAll(ccMembers);
            }
            ccOriginal = tempMembers;

            showUserSelector(ccMembers);

            ccAdapter.setItems(ccMembers);
        } else {
            ccContainer.setVisibility(View.GONE);
            ccGrid.setVisibility(View.GONE);
        }

        // Runs in both branches, so ccAdapter must already exist; onActivityCreated creates it
        // before the first call. The first call attaches the adapter and later calls refresh.
        if (ccGrid.getDataSource() == null) {
            ccGrid.setAdapter(ccAdapter);
        } else {
            ccGrid.refresh();
        }
    }

    /**
     * Request codes read back in onActivityResult: 0 returns one To user id and 1 returns an array
     * of Cc ids.
     */
    private static final int REQ_TO_USER = 0;
    private static final int REQ_CC_USER = 1;
    /**
     * Created lazily by submitRequest and released in onDestroyView.
     */
    private MessageSender requestSender;

    /**
     * Compared by identity in its onResult, so replies from any other loader are ignored.
     */
    private DirectMessageSender messageLoader;

    /**
     * Set from show_what in onActivityCreated; splitMembers reads the confirm and connect flags to
     * choose how members are split.
     */
    private boolean isCcMode, isConfirmMode,isConvenerMode, isConnectMode;
    /**
     * Stays -1 until the first updateReadCounts call.
     */
    private int toTotal = -1;
    private int ccTotal = -1;

    private String appId;

    private String msgId;

    // 接收人列表相关
    // To
    private LinearLayout toContainer;
    // 排除人员列表
    private LinearLayout ccContainer;
    private TextView toLabel, ccLabel;
    private Button callAgainButton;

    //当前适配器中的保存的成员列表
    protected List<MemberInfo> toMembers;
    //接收人去重信息
    protected List<MemberInfo> toDisplayMembers;
    // 排除人员的列表
    protected List<MemberInfo> ccMembers;

    // TO members
    protected MFContactGrid toGrid;

    // Cc members
    protected MFContactGrid ccGrid;

    // The type infomation
    protected ArrayList<String> operationTypes;

    protected View okButton;

    // The adapter for To,Cc grid
    protected MemberGridAdapter3 toAdapter;
    private BaseMemberGridAdapter ccAdapter;

    private TextView toReadCount, ccReadCount;

    /**
     * Random tag of the latest load request; replies carrying any other tag are ignored.
     */
    private String requestId;

    /**
     * Any reply to a submitted request closes the screen; the result text is not examined.
     */
    @Override
    public final void onResult(MessageSender sender, String sequenceId, String result) {
        getActivity().onBackPressed();
    }

    /**
     * Runs after onViewCreated, so all views are already bound. It reads the mode and sets the
     * labels, loads and splits the local members, and fills the counts and grids. It then starts
     * the load whose reply arrives in the DirectMessageSender onResult.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sentToIds = new ArrayList<String>();
        sentCcIds = new ArrayList<String>();
        allIds = new ArrayList<String>();

        Bundle args = getArguments();
        if(args.containsKey("operation_type")){
            operationTypes = args.getStringArrayList("operation_type");
        }
        // Each show_what value turns on at most one mode; 0 or any other value leaves the plain
        // To/Cc view.
        boolean cc = args.getInt("show_what", 0) ==
                1 ? true : false;
        boolean confirm = args.getInt("show_what", 0) ==
                2 ? true : false;
        boolean convene = args.getInt("show_what", 0) ==
                3 ? true : false;
        boolean connect = args.getInt("show_what", 0) ==
                4 ? true : false;

        isCcMode = cc;
        isConfirmMode = confirm;
        isConvenerMode = convene;
        isConnectMode = connect;

        // Cc mode changes only the title and the Cc label; connect mode keeps the title set in
        // onViewCreated.
        if (cc) {
            UiUtils.setTextViewRes(getView(), R.string.msg_member_tip);
            ccLabel.setText(R.string.msg_member_cc_tip);
        } else if (convene){
            UiUtils.setTextViewRes(getView(), R.string.meeting_confirm_title);
            toLabel.setText(R.string.meeting_convener_person);
            ccLabel.setText(R.string.meeting_ginseng_person);
        } else if (confirm) {
            UiUtils.setTextViewRes(getView(), R.string.meeting_confirm_title);
            toLabel.setText(R.string.meeting_confirm_person);
            ccLabel.setText(R.string.meeting_un_confirm_person);
        } else if (connect) {
            toLabel.setText(R.string.meeting_connect_person);
            ccLabel.setText(R.string.meeting_unconnect_person);
        }

        String toTitle = args.getString("to_title");
        String ccTitle = args.getString("cc_title");

        // Non-empty titles from the arguments override the mode labels set above.
        if (!StringUtil.isEmpty(toTitle)) {
            toLabel.setText(toTitle);
        }
        if (!StringUtil.isEmpty(ccTitle)) {
            ccLabel.setText(ccTitle);
        }

        String myId = UserInfo.getInstance().getUserId();

        ArrayList<MemberInfo> originToMembers = null;
        ArrayList<MemberInfo> originCcMembers = null;
        String creatorId = null;
        MemberSplit split = splitMembers(MsgMember2.listMembersByMsg(getActivity(), appId, msgId, myId, true));

        originToMembers = split.getToMembers();
        originCcMembers = split.getCcMembers();
        creatorId = split.getCreatorName();

        // Update the counts of members who have read the message
        updateReadCounts(originToMembers, originCcMembers);

        // 设置重连按钮
        if (connect && StringUtil.equalsNonNull(creatorId, UserInfo.getInstance().getUserId())) {
            // Call again appears only in connect mode, and only when the creator id found by
            // splitMembers equals the current user.
            callAgainButton.setVisibility(View.VISIBLE);
        }

        // Only an editable Cc shows the OK button; an editable To on its own never shows it.
        if (isCcEnabled(operationTypes)) {
            okButton.setVisibility(View.VISIBLE);

            // Flag 1 is always set here and flag 2 is added when Cc already has members; onResult
            // adds flag 2 the same way later.
            int selectFlags = 1;
            if (originCcMembers != null && !originCcMembers.isEmpty()) {
                selectFlags |= 2;
            }

            // Set initial flags
            ccGrid.setGridFlags(selectFlags);

            // Add supported operation types
            ccGrid.setGridItemAdapter(new ContactGridItemAdapter(false, ccGrid));
        }

        // 显示To人员
        if (isToEnabled(operationTypes)) {
            // Set initial flags
            toGrid.setGridFlags(1);

            // Add supported operation types
            toGrid.setGridItemAdapter(new ContactGridItemAdapter(true, toGrid));
        }

        GridListener gridListener = new GridListener(this);

        // The Cc adapter is built here, before refreshCcGrid needs it, while the To adapter is
        // built lazily in refreshToGrid.
        ccAdapter = new MemberGridAdapter3(getActivity(), UserInfo.getInstance().getUserId());
        ccGrid.setActionListener(new GridActionListener(ccGrid, ccAdapter, gridListener));
        ccGrid.setDeleteListener(new ItemRemoveListener(ccGrid, ccAdapter));

        ccAdapter.setClickListener(new GridClickListener(ccGrid, ccAdapter));

        refreshToGrid(originToMembers);
        refreshCcGrid(originCcMembers);

        // The loader and requestId are stored before the send, so the identity and tag checks in
        // onResult match the reply.
        messageLoader = new DirectMessageSender(getActivity(), this);

        // Load the read counts
        requestId = AppMsgManager.randomId();
        HttpRequestManager.getInstance(getActivity().getApplicationContext()).sendMessage(appId, msgId, requestId, messageLoader);
    }

    /**
     * A To pick returns one id. The To list is replaced by that contact only when the list is
     * empty or its first member differs, so picking A while To is [A] changes nothing and picking
     * B gives [B]. If the contact is not found, the old list stays but the adapter is still reset.
     * A Cc pick returns an id array whose new ids are appended into ccMembers, skipping those
     * already present, and the grid flags become 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_TO_USER: {
                if (resultCode == Activity.RESULT_OK) {
                    // To member
                    String toUserId = data.getStringExtra("selected_ids_out");
                    boolean needUpdate = toMembers == null || toMembers.isEmpty()
                            || !StringUtil.equalsNonNull(toMembers.get(0).getMemberUserId(), toUserId);

                    if (needUpdate) {
                        Contact r = Contact.getContactDetail(
                                getActivity(), toUserId, UserInfo.getInstance().getUserId());
                        if (r != null) {
                            ArrayList<ContactUser> arrayList = new ArrayList<ContactUser>();
                            ArrayList<MemberInfo> ml = new ArrayList<MemberInfo>();
                            MemberInfo m = new MemberItem();
                            ContactUser i = new ContactUser();
                            i.setStatus("1");
                            copyRecordFields(r, (MemberItem)m, i, "to");
                            arrayList.add(i);
                            ml.add(m);
                            toMembers = ml;
                        }
                    }
                    toAdapter.setItems(toMembers);
                    toGrid.setAdapter(toAdapter);
                    toGrid.refresh();
                }
            }
            break;
            case REQ_CC_USER: {
                if (resultCode == Activity.RESULT_OK) {
                    // Cc members
                    String[] userIds = data.getStringArrayExtra("selected_ids_out");
                    if (userIds != null && userIds.length > 0) {
                        // A first Cc pick needs a list for loadMembersByIds to append to, so it is
                        // created and handed to the adapter here.
                        if (ccMembers == null) {
                            // The initial member
                            ccMembers = new ArrayList<MemberInfo>();
                            ccAdapter.setItems(ccMembers);
                        }

                        // The return value is not needed, because the new members are appended to
                        // ccMembers itself.
                        loadMembersByIds(userIds,
                                "cc",
                                ccMembers);
                        ccGrid.refresh();

                        int selectFlags = ccGrid.getGridFlags();
                        // Flag 3 combines flags 1 and 2, the same value onActivityCreated and
                        // onResult build for a non-empty editable Cc.
                        if (selectFlags != 3) {
                            ccGrid.setGridFlags(3);
                        }
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Handles the clear buttons, the title back and OK buttons, and call again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear: {
                if(clearDialog == null){
                    clearDialog = NetworkUtils2.createConfirmDialog(getActivity(), new ClearConfirmListener(this));
                }
                if (clearDialog != null && !clearDialog.isShowing()) {
                    clearDialog.show();
                }
                clickedView = view;
            }
            break;
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn: {
                // OK is refused when the To section is visible, "to_not_null" is set and the To
                // adapter is missing or empty; the toast names the To label.
                boolean valid = true;
                // 如果To列表可见
                if ((toContainer != null && toContainer.getVisibility() == View.VISIBLE) && operationTypes != null && operationTypes.contains("to_not_null")
                        && (toAdapter == null || toAdapter.getCount() <= 0) ) {
                    valid = false;
                }

                if (!valid) {
                    // To member is null，show tips
                    showShortToast(getString(
                            R.string.widget_selector_empty, toLabel.getText().toString()));
                    break;
                }

                // Collects To members that are in neither toOriginal nor sentToIds; each one is
                // then recorded in sentToIds, so a repeat press skips it.
                ArrayList<ContactUser> existsToIds = new ArrayList<ContactUser>();
                List<String> tempIds = null;
                if (toOriginal != null && !toOriginal.isEmpty()) {
                    tempIds = new ArrayList<String>();
                    for (MemberInfo tempMember : toOriginal) {
                        tempIds.add(tempMember.getMemberUserId());
                    }
                }
                ArrayList<ContactUser> mmToMembers = toStatusData(toMembers, "1");
                if (mmToMembers != null && !mmToMembers.isEmpty()) {
                    String id = null;
                    boolean isMember = false;
                    for (ContactUser member : mmToMembers) {
                        id = member.getUserId();
                        isMember = ((tempIds != null && tempIds.contains(id)) || sentToIds.contains(id));
                        if (!isMember) {
                            sentToIds.add(id);
                            existsToIds.add(member);
                        }
                    }
                }
                if (tempIds != null) {
                    tempIds.clear();
                }
                if (mmToMembers != null) {
                    mmToMembers.clear();
                }
                // Same pass for Cc, checked against ccOriginal and sentCcIds.
                ArrayList<ContactUser> existsCcIds = new ArrayList<ContactUser>();
                tempIds = null;
                if (ccOriginal != null && !ccOriginal.isEmpty()) {
                    tempIds = new ArrayList<String>();
                    for (MemberInfo tempMember : ccOriginal) {
                        tempIds.add(tempMember.getMemberUserId());
                    }
                }
                ArrayList<ContactUser> mmCcMembers = toStatusData(ccMembers, "1");
                if (mmCcMembers != null && !mmCcMembers.isEmpty()) {
                    String id = null;
                    boolean isMember = false;
                    for (ContactUser member : mmCcMembers) {
                        id = member.getUserId();
                        isMember = ((tempIds != null && tempIds.contains(id)) || sentCcIds.contains(id));
                        if (!isMember) {
                            sentCcIds.add(id);
                            existsCcIds.add(member);
                        }
                    }
                }
                if (tempIds != null) {
                    tempIds.clear();
                }
                if (mmCcMembers != null) {
                    mmCcMembers.clear();
                }
                // Removed members from both sides become status "0" entries from buildNewEntries
                // and join the Cc batch unless their id is already in allIds. For example,
                // toOriginal [A], toMembers [A, B], ccOriginal [C] and an empty ccMembers give B
                // with status "1" and C with status "0".
                ArrayList<ContactUser> delIds = new ArrayList<ContactUser>();

                if (toOriginal != null && toMembers != null) {
                    delIds.addAll(buildNewEntries(toOriginal, toMembers, "to"));
                }
                // A null ccMembers skips Cc removals, while an empty list treats every ccOriginal
                // member as removed.
                if (ccOriginal != null && ccMembers != null) {
                    delIds.addAll(buildNewEntries(ccOriginal, ccMembers, "cc"));
                }
                if (!delIds.isEmpty()) {
                    String id = null;
                    boolean isMember = false;
                    for (ContactUser member : delIds) {
                        id = member.getUserId();
                        isMember = allIds.contains(id);
                        if (!isMember) {
                            allIds.add(id);
                            existsCcIds.add(member);
                        }
                    }
                }
                delIds.clear();
                // Nothing changed, so no request is sent and the screen simply closes.
                if (existsToIds.isEmpty() && existsCcIds.isEmpty()) {
                    getActivity().onBackPressed();
                } else {
                    // To additions, Cc additions and removals go out together in one "3002"
                    // request.
                    existsToIds.addAll(existsCcIds);
                    MqttMessage request = buildRequest(existsToIds, "3002");
                    submitRequest(request);
                    existsToIds.clear();
                    existsCcIds.clear();
                }
            }
            break;
            case R.id.call_again:
                // Call again sends type "3013" with no recipient list.
                submitRequest(buildRequest(null, "3013"));
                break;
            default:
                break;
        }
    }

    /**
     * The app and message ids are read here because every load and request needs them; if either
     * is empty, closeSelf is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        appId = args.getString("app_id");
        msgId = args.getString("msg_id");
        if (StringUtil.isEmpty(appId)
                || StringUtil.isEmpty(msgId)) {
            closeSelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are bound in onViewCreated.
        View contentView = inflater.inflate(R.layout.msg_member, container, false);

        return contentView;
    }

    /**
     * The pending request is cancelled and the sender dropped, so submitRequest builds a new one.
     * The loader is destroyed, the dialog is dismissed and dropped, and the grid listeners are
     * detached so they stop calling into this fragment once its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestSender != null) {
            requestSender.cancel();
            requestSender = null;
        }
        if (messageLoader != null) {
            messageLoader.destroy();
        }
        if(clearDialog != null){
            if (clearDialog.isShowing()) {
                clearDialog.dismiss();
            }
            clearDialog = null;
        }
        if (toGrid != null) {
            toGrid.setItemListener(null);
            toGrid.setOnGridStateListener(null);
        }
        if (ccGrid != null) {
            ccGrid.setItemListener(null);
            ccGrid.setOnGridStateListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds every view that onActivityCreated uses; the OK button starts hidden, and only an
        // editable Cc reveals it.
        UiUtils.setTextViewRes(view, R.string.msg_member_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        okButton = UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        okButton.setVisibility(View.GONE);

        toLabel = (TextView) view.findViewById(R.id.text_to);
        ccLabel = (TextView) view.findViewById(R.id.text_cc);

        // 接收人/排除人
        toGrid = (MFContactGrid) view.findViewById(R.id.grid_to);
        toGrid.setExpandHeight(true);
        ccGrid = (MFContactGrid) view.findViewById(R.id.grid_cc);
        ccGrid.setExpandHeight(true);

        // 接收人/排除人变量初始化
        toContainer = (LinearLayout) view.findViewById(R.id.msg_member_to);
        ccContainer = (LinearLayout) view.findViewById(R.id.msg_member_cc);

        // Set the call again button
        callAgainButton = (Button) view.findViewById(R.id.call_again);
        callAgainButton.setOnClickListener(this);

        // 已读人数显示
        toReadCount = (TextView) view.findViewById(R.id.read_to);
        ccReadCount = (TextView) view.findViewById(R.id.read_cc);

        // 清空按钮
        toClearButton = toContainer.findViewById(R.id.clear);
        toClearButton.setOnClickListener(this);
        toGrid.setOnGridStateListener(this);
        ccClearButton = ccContainer.findViewById(R.id.clear);
        ccClearButton.setOnClickListener(this);
        ccGrid.setOnGridStateListener(this);
    }

    /**
     * Handles the reply to the load started in onActivityCreated. It stops unless the fragment is
     * attached, action is 0, the loader and tag match, and count is above 0. It then reloads the
     * local members, splits them again, and updates the read counts and both grids.
     */
    @Override
    public final void onResult(DirectMessageSender loader, int action, String tag, Intent result) {
        if (!isAdded()) {
            return;
        }

        if (action != 0 || loader != messageLoader) {
            return;
        }

        if (!StringUtil.equalsNonNull(tag, requestId)) {
            return;
        }

        // Update and refresh the message
        int count = result.getIntExtra("count", 0);
        if (count <= 0) {
            return;
        }

        ArrayList<MemberInfo> cursor = MsgMember2.listMembersByMsg(getActivity(), appId, msgId, UserInfo.getInstance().getUserId(), true);

        MemberSplit split = splitMembers(cursor);
        ArrayList<MemberInfo> toMembers = split.getToMembers();
        ArrayList<MemberInfo> ccMembers = split.getCcMembers();

        // Update the read indicators here
        updateReadCounts(toMembers, ccMembers);

        refreshToGrid(toMembers);
        if (toMembers != null && !toMembers.isEmpty()
                && isToEnabled(operationTypes)) {
            // Adds flag 2 when To is editable and has members: flags 1 become 3, and flags that
            // already hold 2 are left alone.
            int flags = toGrid.getGridFlags();
            if ((flags & 2) == 0) {
                toGrid.setGridFlags(flags | 2);
            }
        }
        refreshCcGrid(ccMembers);

        boolean canCc = ccMembers != null && !ccMembers.isEmpty()
                && isCcEnabled(operationTypes);
        if (canCc) {
            int flags = ccGrid.getGridFlags();
            if ((flags & 2) == 0) {
                ccGrid.setGridFlags(flags | 2);
            }
        }

        // splitMembers copied the members into new lists, so emptying the loaded list does not
        // empty the grids.
        if (cursor != null) {
            cursor.clear();
        }
    }

    /**
     * Flag 4 on a grid shows its clear button and hides its read count; without flag 4 the read
     * count shows instead. Grids other than toGrid and ccGrid are ignored.
     */
    @Override
    public final void onGridFlagsChanged(MemberGridView grid, int currentFlags) {
        View clear = null;
        View readCount = null;
        if (grid == toGrid) {
            clear = toClearButton;
            readCount = toReadCount;
        } else if (grid == ccGrid) {
            clear = ccClearButton;
            readCount = ccReadCount;
        }
        // 清除按钮、已读人数显示的模式切换
        if (clear != null && readCount != null) {
            if ((currentFlags & 4) != 0) {
                clear.setVisibility(View.VISIBLE);
                readCount.setVisibility(View.GONE);
            } else {
                clear.setVisibility(View.GONE);
                readCount.setVisibility(View.VISIBLE);
            }
        }
    }
}
