/*
 * Shows an interim group chat's details: a member grid, the group name, a save-to-contacts toggle
 * and a quit button. Members come from the local Person store in populateMembers, which filters
 * them by type, puts the current user first and records their ids in selectedIds. Adding members
 * through the picker, deleting one from the grid, quitting and toggling save each set
 * pendingAction and send UserSyncData JSON through one lazily created DirectMessageSender.
 * onMessageData then reads pendingAction to reload members, return a result or refresh the toggle.
 * A ContentObserver on CrUris.crUri posts message 514 to reload members, and handleMessage
 * refreshes the name on 513.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.logic.db.Person;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.EditInterimGroupName;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.MessageDataListener;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogController;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 临时群聊的详情页
public final class InterimGroupInfoFragment extends ContactInfoGroupFragment
    implements Handler.Callback, View.OnClickListener, MessageDataListener, MemberGridListener {

    /**
     * Created on the first non-empty load and reused after that; cleared and dropped in
     * onDestroyView.
     */
    private MemberGridAdapter2 adapter5;
    /**
     * Filtered member list from the last non-empty load, with the current user first;
     * filterNewMembers compares picker results against it.
     */
    private List<Person> members;
    /**
     * Ids of the shown members, without duplicates; passed to the picker as its preselection.
     */
    private List<String> selectedIds;

    private Button quitButton;
    private TextView nameView;
    private LinearLayout nameItem;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private ContactChangeObserver contactObserver2;
    private Button saveContactButton;

    /**
     * Relation id of the current user's saved-contact relation; sent back when the toggle is
     * tapped.
     */
    private String groupId;
    /**
     * True unless the relation status is "h"; decides which status the toggle sends next.
     */
    private boolean saveContact;
    /**
     * Package-visible so QuitConfirmListener can set it: 257 add, 258 delete, 259 quit, 260 save
     * toggle. onMessageData reads it back when the reply arrives.
     */
    int pendingAction;

    /**
     * Created lazily by requestUpdate and destroyed in onDestroyView.
     */
    private DirectMessageSender loader;
    /**
     * Read again from ContactRelation before members are added and before a quit.
     */
    private boolean inGroup;

    private TextView titleView;
    
    /**
     * Kind of the last edit, 257 or 258; populateMembers sets grid flags only for these two
     * values.
     */
    private int mode = 257;

    /**
     * Set in onActivityCreated; when true, populateMembers leaves the grid flags unchanged.
     */
    private boolean isSchool;
    
    /**
     * Arguments survive re-creation of the fragment by the system, which constructor parameters
     * would not.
     */
    public static InterimGroupInfoFragment newFragment(final String contactId, final String contactName,
            final boolean readOnly) {
        final Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        args.putString("contact_name", contactName);
        args.putBoolean("read_only", readOnly);
        final InterimGroupInfoFragment fragment = new InterimGroupInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
   
    /**
     * First entry is the group itself (type 7, no status), then one entry per id with the given
     * status; e.g. ids ["5","9"] with "0" give three users. The contact id and each id must parse
     * as a long, or Long.parseLong throws NumberFormatException. Package-visible for
     * QuitConfirmListener.
     */
    String buildSubmitData(final ArrayList<String> ids, final String status) {
        final UserSyncData userSync = new UserSyncData();

        final List<OrgUser> users = new ArrayList<OrgUser>();

        // 群聊本身，类型为7
        final OrgUser owner = new OrgUser();
        owner.setId(Long.parseLong(this.getContactId()));
        owner.setType(String.valueOf(7));
        
        users.add(owner);
        // 组员
        if (ids != null) {
            for (final String id : ids) {
                final OrgUser user = new OrgUser();
                user.setStatus(status);
                user.setId(Long.parseLong(id));
                users.add(user);
            }
        }
        userSync.setUsers(users);
        return userSync.toJson();
    }

    /**
     * Same layout as buildSubmitData, followed by the otherids entries carrying otherstatus, so
     * adds and cancellations go in one request.
     */
    private String buildSubmitDataWithExtra(final ArrayList<String> ids, final String status,
            final ArrayList<String> otherids, final String otherstatus) {
        final UserSyncData userSync = new UserSyncData();

        final List<OrgUser> users = new ArrayList<OrgUser>();
        // 群聊本身，类型为7
        final OrgUser owner = new OrgUser();
        owner.setId(Long.parseLong(this.getContactId()));
        owner.setType(String.valueOf(7));
        
        users.add(owner);
        // 组员
        if (ids != null) {
            for (final String id : ids) {
                final OrgUser user = new OrgUser();
                user.setStatus(status);
                user.setId(Long.parseLong(id));
                users.add(user);
            }
        }

        // 把需要取消的用户加进来
        if (otherids != null) {
            for (final String id : otherids) {
                final OrgUser user = new OrgUser();
                user.setStatus(otherstatus);
                user.setId(Long.parseLong(id));
                users.add(user);
            }
        }
        userSync.setUsers(users);
        return userSync.toJson();
    }

    /**
     * Returns selected ids that are not current members and appends to ids_n the member ids
     * missing from the selection. E.g. members [A,B] and selection [B,C] return [C] and add A to
     * ids_n. selectedIds must not be null; a duplicated new id is returned twice.
     */
    private static ArrayList<String> filterNewMembers(final String[] selectedIds, final List<Person> members,final ArrayList<String> ids_n) {
        // 比较选择的ID和原有成员，得到新增的ID；原有而现在没选的ID放入ids_n
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> ids2 = new ArrayList<String>();
        if (members != null && !members.isEmpty()) {
            for (final Person member : members) {
                ids2.add(member.getPersonId());
            }
        }

        final int length = selectedIds.length;
        final ArrayList<String> ids_sel = new ArrayList<String>();
        for (int i = 0; i < length; ++i) {
            ids_sel.add(selectedIds[i]);
            // 每300个ID处理一批
            if ((i+1) % 300 == 0 || i == length - 1) {
                for (final String selid : ids_sel) {
                    if (!ids2.contains(selid)) {
                        ids.add(selid);
                    }
                }

                ids_sel.clear();
            }
        }
        // ids_sel is empty after the last flush and is refilled with the full selection for the
        // reverse check.
        for (int i = 0; i < length; ++i) {
            ids_sel.add(selectedIds[i]);
        }
        // 取原有而现在没有的,就是需要cancel的用户
        if(!ids2.isEmpty()){
            for (final String selid : ids2) {
                if (!ids_sel.contains(selid)) {
                    ids_n.add(selid);
                }
            }
            ids_sel.clear();
        }
        
        ids2.clear();
        
        return ids;
    }

    /**
     * Counted title when size is positive, otherwise the plain title; does nothing before
     * onViewCreated sets titleView.
     */
    private void updateTitle(int size) {
        String text = null;
        if (size > 0) {
            text = getString(R.string.contact_interim_group_chat_title_fmt, size);
        } else {
            text = getString(R.string.contact_interim_group_chat_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Sends request 785 with the JSON under pim_info and the acting user id. The reply goes to
     * onMessageData, which dispatches on pendingAction, so callers set pendingAction before
     * calling.
     */
    void requestUpdate(final String pim_info, final String id) {
        if (loader == null) {
            loader = new DirectMessageSender(getActivity(), new ProgressDialogController(getActivity()), this);
        }
        final Bundle args = new Bundle();
        args.putString("pim_info", pim_info);
        args.putString("user_id", id);
        loader.sendMessage(785, args, null, true, true);
    }

    /**
     * The contact id goes to finishWithResult as the contact_id extra; it is null after a quit.
     */
    private void returnContactResult(final String contactId) {
        final Intent intent = new Intent();
        intent.putExtra("contact_id", contactId);

        this.finishWithResult(intent);
    }

    @Override
    protected void populateMembers(final String userId) {
        Person currentUser = null;
        final ArrayList<Person> l = Person.queryPersons(getActivity(), userId, UserInfo.getInstance().getUserId());
        // With no members, shows the empty grid on the base-class adapter and empties adapter5.
        if (l == null || l.isEmpty()) {// 没有成员
            UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
            if (adapter5 != null) {
                adapter5.setItems((List<Person>) null);
            }
            memberGrid.setGridAdapter(adapter);
            updateTitle(0);
        } else {
            // 只保留类型为1、13、12、0的成员
            Iterator<Person> iter = l.iterator();
            while (iter.hasNext()) {
                String type = iter.next().getType();
                if (!String.valueOf(1).equals(type) && !String.valueOf(13).equals(type) 
                        && !String.valueOf(12).equals(type)){
                    if (!String.valueOf(0).equals(type)){
                        iter.remove();
                    }
                }
            }
            
            if (memberGrid.getVisibility() != View.VISIBLE) {
                memberGrid.setVisibility(View.VISIBLE);
            }

            final ContactGridItemAdapter adapter = new ContactGridItemAdapter(false, memberGrid);
            memberGrid.setItemAdapter(adapter);

            final String curUserId = UserInfo.getInstance().getUserId();
            final String creatorId = this.getCreatorId();
            if (!isSchool) {
            	// Flags 3 only for the creator while more than one member remains, otherwise 1;
            	// both mode branches do the same, and any other mode leaves the flags as they
            	// were.
            	if(mode == 257) {
					if (curUserId.equals(creatorId) && l.size() > 1) {
						memberGrid.setGridFlags(3);
					} else {
						memberGrid.setGridFlags(1);
					}
                } else if(mode == 258) {
					if (curUserId.equals(creatorId) && l.size() > 1) {
						memberGrid.setGridFlags(3);
					} else {
						memberGrid.setGridFlags(1);
					}
                }
            }
            
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            } else {
                selectedIds.clear();
            }
            // A null entry ends the method early, so members, adapter and title keep their values
            // from the previous load while selectedIds holds only part of the list.
            for (Person c : l) {
                if (c != null) {
                    String pid = c.getPersonId();
                    if (StringUtil.equalsNonNull(pid, curUserId)) {
                        currentUser = c;
                    }
                    if (!selectedIds.contains(pid)) {
                        selectedIds.add(pid);
                    }
                } else {
                    return;
                }
            }

            // 当前用户排在第一位
            if (currentUser != null) {
                l.remove(currentUser);
                l.add(0, currentUser);
            }

            members = l;
            if (adapter5 == null) {
                adapter5 = new MemberGridAdapter2(this);
            }
            memberGrid.setActionListener(new GridActionListener(memberGrid, adapter5, this));
            adapter5.setClickListener(this);
            adapter5.setItems(l);
            memberGrid.setGridAdapter(adapter5);
            // l is non-null on this path, so the title shows the filtered count.
            updateTitle(l == null ? 0 : l.size());
        }
    }

    /**
     * With no relation found, groupId, saveContact and the button all keep their earlier values.
     */
    private void refreshSaveContactState() {
        // 获取保存联系人的关系信息
        final ContactRelation cr = ContactRelation.findRelation(getActivity(),
                UserInfo.getInstance().getUserId(), getContactId(), UserInfo.getInstance().getUserId());
        if (cr != null) {
            final String status = cr.getStatus();
            groupId = cr.getRelationId();
            // Any status other than "h", including null, counts as saved.
            saveContact = !"h".equals(status);
            if (saveContact) {
                saveContactButton.setBackgroundResource(R.drawable.ico_on);
            } else {
                saveContactButton.setBackgroundResource(R.drawable.ico_off);
            }
        }
    }

    @Override
    protected boolean onMemberAction(final int action, final Object data) {
        switch (action) {
            case 2: {
                final Person c = (Person) data;
                if (c != null) {
                    final String personId = c.getPersonId();
                    ActionResult result = this.loadPersonResult(personId, ContactManager.parseIntOrOne(c.getType()));
                    if (result.isResolved()) {
                        startActivity(ContactInfo.createIntentWithAvatar(getActivity(), result.getValue(),
                                personId, c.getName(), c.getAvatar(), readOnly));
                    }
                    return true;
                }
                // 没有成员数据时按添加成员处理
            }

            case 0: {
                final String[] ids = selectedIds == null ? null : selectedIds.toArray(new String[selectedIds
                        .size()]);
                startActivityForResult(AppConfig.defaultService.createPickIntentWithTitle(getActivity(), ids, "", "3002"), 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMemberClick(final MemberGridView parent, final int position, final View view,
            final Object data) {
        // The clicked position is used as the action code, so only positions 0 and 2 act; any
        // other position returns false.
        return this.onMemberAction(position, data);
    }

    @Override
    protected boolean shouldObserveChanges() {
        return true;
    }

    @Override
    public void onMessageData(final String data) {
        // The reply text is not read. Add and delete reload the members, quit returns with a null
        // contact id, and the save toggle reads the relation again.
        switch (this.pendingAction) {
            case 257:
            case 258: {
                populateMembers(getContactId());
                break;
            }
            case 259: {
                returnContactResult(null);
                break;
            }
            case 260: {
                refreshSaveContactState();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {

        // Messages can arrive after the fragment is detached, when getActivity may return null.
        if (!isAdded()) {
            return false;
        }

        boolean ret = false;
        switch (msg.what) {

            // Reloads the name from the local Contact store and shows it in the base title, the
            // view title and the name row; a null name shows as empty.
            case 513: {
                final String id = getContactId();
                final Contact contact = Contact.getContactById(getActivity(), id,
                        UserInfo.getInstance().getUserId());
                if (contact != null) {
                    String name = contact.getName();
                    if (name == null) {
                        name = "";
                    }
                    setDisplayName(name);
                    UiUtils.setTitleTextOf(getView(), name);
                    // 更新群名称显示
                    nameView.setText(name);
                }
                ret = true;
                break;
            }
            // Posted by ContactChangeObserver when relation data changes.
            case 514: {
                populateMembers(getContactId());
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
    	
    	// In the school edition, role 13 sets isSchool; other editions always clear it.
    	if (AppConfig.edition == Versions.SCHOOL) {
			getActivity();
			UserInfo.getInstance().getUserId();
			int userRole = UserManager.getUserRole();
			isSchool = userRole == 13;
		} else {
			isSchool = false;
		}

        super.onActivityCreated(savedInstanceState);

        // Posts to the base-class handler; the true flag also reports changes to URIs below
        // CrUris.crUri.
        contactObserver2 = new ContactChangeObserver(this.handler);
        getActivity().getContentResolver().registerContentObserver(CrUris.crUri, true, contactObserver2);
        // Runs after onViewCreated, so saveContactButton is already bound.
        this.refreshSaveContactState();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request 1 passes the returned contact id up as this fragment's result.
            case 1: {
                returnContactResult(data.getStringExtra("contact_id"));
                break;
            }
            // Picker result: the group changes only if the current user is still a member.
            case 0: {

                final FragmentActivity activity = getActivity();
                String currentUserId = UserInfo.getInstance().getUserId();
                inGroup = ContactRelation.hasContactRelation(activity, currentUserId, this.getContactId(),
                        currentUserId);
                if (this.inGroup) {
                    // 目前已经加入当前群了
                    final ArrayList<String> l = Contact.listContactIds(activity,
                            data.getStringArrayExtra("selected_ids_out"), new int[] {1, 13, 12, 0}, currentUserId);

                    // An empty filtered pick sends nothing, so it never removes every member.
                    if (l == null || l.isEmpty()) {
                        break;
                    }

                    // 选择的用户ID
                    final String[] selids = l.toArray(new String[l.size()]);
                    l.clear();

                    this.pendingAction = 257;

                    this.mode = 257;
                    
                    final ArrayList<String> cancel_ids = new ArrayList<String>();
                    // New ids are sent with status "1"; if any members were unpicked, they go in
                    // the same request with status "0".
                    final ArrayList<String> new_ids = filterNewMembers(selids, members,cancel_ids);
                    if(cancel_ids.isEmpty()){
                        this.requestUpdate(this.buildSubmitData(new_ids, "1"),
                                UserInfo.getInstance().getUserId());
                    }else{
                        this.requestUpdate(
                                this.buildSubmitDataWithExtra(new_ids, "1", cancel_ids,
                                        "0"), UserInfo.getInstance().getUserId());
                    }

                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.quit: {
                // Membership is checked again on each tap; a tap from a non-member does nothing.
                inGroup = ContactRelation.hasContactRelation(getActivity(),
                        UserInfo.getInstance().getUserId(), getContactId(), UserInfo.getInstance().getUserId());
                if (this.inGroup) {
                    final AlertDialog dialog = UiUtils.createDialog(getActivity());
                    dialog.setMessage(getString(R.string.interim_group_info_quit_confirm));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new QuitConfirmListener(this));
                    dialog.show();
                }

                break;
            }
            case R.id.name_item: {
                final FragmentActivity activity = getActivity();
                final String name = this.getContactName();
                // Builds an app message of type 3002 that carries the current name and a fresh id;
                // its JSON goes to the rename screen with the contact id and display name.
                final MqttMessage message = new MqttMessage();
                message.setAppId("505050");
                if (!StringUtil.isEmpty(name)) {
                    message.setTitle(name);
                }
                NetworkUtils2.attachNetworkInfo(message);
                message.setType("3002");
                message.setContent("");
                message.prepare();
                message.setId(AppMsgManager.nextMsgId());
                startActivity(EditInterimGroupName.createIntent(activity, message.toJson(), getContactId(), getDisplayName()));
                break;
            }
            case R.id.chk_save_contact: {
                // Sends the opposite of the current state, "h" when saved and "1" when not; the
                // button changes only after the reply reads the relation again.
                this.pendingAction = 260;
                final UserSyncData userSync = new UserSyncData();
                final List<RelationData> relation = new ArrayList<RelationData>();
                final RelationData r = new RelationData();
                r.setId(groupId == null ? "" : groupId);
                if (this.saveContact) {
                    r.setStatus("h");
                } else {
                    r.setStatus("1");
                }
                relation.add(r);
                userSync.setRelations(relation);
                this.requestUpdate(userSync.toJson(), UserInfo.getInstance().getUserId());
                break;
            }
            case R.id.widget_grid_delete: {
                // The delete button's tag holds its grid cell, which gives the position and the
                // Person to send with status "0".
                final View parent = (View) v.getTag();
                final int pos = memberGrid.getPositionForView(parent);
                final Person p = (Person) memberGrid.getItemAtPosition(pos);
                this.pendingAction = 258;
                this.mode = 258;
                final ArrayList<String> l = new ArrayList<String>();
                l.add(p.getPersonId());
                requestUpdate(buildSubmitData(l, "0"), UserInfo.getInstance().getUserId());
                break;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.contact_info_interim_group, container, false);
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null) {
            loader.destroy();
            loader = null;
        }

        if (contactObserver2 != null) {
            getActivity().getContentResolver().unregisterContentObserver(contactObserver2);
            contactObserver2 = null;
        }

        if (adapter5 != null) {
            adapter5.clear();
            adapter5 = null;
        }
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quitButton = (Button) view.findViewById(R.id.quit);
        nameItem = (LinearLayout) view.findViewById(R.id.name_item);
        nameView = (TextView) view.findViewById(R.id.name);
        saveContactButton = (Button) view.findViewById(R.id.chk_save_contact);
        nameView.setText(getDisplayName());

        quitButton.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        saveContactButton.setOnClickListener(this);

        titleView = UiUtils.findTitleTextView(view);
        titleView.setText(R.string.contact_interim_group_chat_title);
    }
}
