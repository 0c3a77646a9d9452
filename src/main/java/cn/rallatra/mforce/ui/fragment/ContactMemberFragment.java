/*
 * Lists the contacts tied to one contact id in two grids: rows with relation "2" go in the
 * managers grid and rows with relation "1" in the members grid, read from the local Contact store
 * in onActivityCreated. Ids picked in another screen come back through onActivityResult and are
 * merged into the shown lists without repeating an id. The id lists and relation-id maps loaded at
 * start stay fixed as the saved state, and buildSyncRequests diffs the current selections against
 * them. The grid fields come from onViewCreated, which must run before onActivityCreated uses
 * them.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactMemberFragment extends ProgressDialogFragment implements
        View.OnClickListener {

    protected MFContactGrid managersGrid;

    protected MFContactGrid membersGrid;

    protected String contactId;

    /**
     * Set by showManagers to the size of the list it shows, or 0 when that list is null or empty.
     */
    protected int managerCount;

    /**
     * Stays false unless the arguments carry "read_only".
     */
    protected boolean readOnly;

    protected ContactGridAdapter managersAdapter;

    protected ContactGridAdapter membersAdapter;

    private TextView managersText;

    private TextView membersText;

    private Button addButton;

    /**
     * Contacts currently shown as managers, including picks not yet saved; mergeItems appends to
     * it in place.
     */
    private ArrayList<Contact> managerItems;

    private ArrayList<Contact> memberItems;

    /**
     * Manager ids as loaded from the store; picks never change it, so buildSyncRequests treats it
     * as the saved state.
     */
    private ArrayList<String> managerIds;

    private ArrayList<String> memberIds;

    /**
     * Maps each loaded manager id to its contact's relation id. It is filled together with
     * managerIds, so every id there has an entry, and the value becomes the id of that manager's
     * delete request.
     */
    private HashMap<String, Long> managerTimes;

    private HashMap<String, Long> memberTimes;

    /**
     * Both grids get an item adapter built the same way, with the flag false.
     */
    private static ContactGridItemAdapter createGridListener(
            MFContactGrid contactGrid) {
        return new ContactGridItemAdapter(false, contactGrid);
    }

    /**
     * Stores the contact id and read-only flag under the keys onCreate reads back, so it must be
     * called before the fragment is attached.
     */
    protected static void putArguments(Fragment fragment, String contactId,
            boolean readOnly) {
        Bundle intent = new Bundle();
        intent.putString("contact_id", contactId);
        intent.putBoolean("read_only", readOnly);
        fragment.setArguments(intent);
    }

    /**
     * A non-empty list is shown in an expanded, visible grid. A null or empty list switches the
     * grid to the empty layout from UiUtils and binds an empty list, so the adapter never keeps
     * old rows.
     */
    private void showManagers(ArrayList<Contact> contactList) {
        if (contactList != null && !contactList.isEmpty()) {
            managersGrid.setExpanded(true);
            if (managersGrid.getVisibility() != View.VISIBLE) {
                managersGrid.setVisibility(View.VISIBLE);
            }
            managersAdapter.setItems(contactList);
            managersGrid.bindAdapter(managersAdapter);

            managerCount = contactList.size();
        } else {
            Context activity = getActivity();
            UiUtils.setupEmptyContactGrid(activity, managersGrid);
            managersAdapter.setItems(new ArrayList<Contact>());
            managersGrid.bindAdapter(managersAdapter);
            managerCount = 0;
        }
    }

    /**
     * Appends to items each new contact whose id is not already in items, then returns items. For
     * example, items [A, B] and newItems [B, C] give [A, B, C] and leave newItems empty. If
     * newItems is null or empty, items comes back untouched. If items is null or empty, newItems
     * itself is returned, so the caller's field then points at that list.
     */
    private static ArrayList<Contact> mergeItems(ArrayList<Contact> items,
            ArrayList<Contact> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return items;
        } else if (items == null || items.isEmpty()) {
            return newItems;
        } else {
            Iterator<Contact> itemIterator = items.iterator();

            while (itemIterator.hasNext()) {
                Contact item = itemIterator.next();
                String id = item == null ? null : item.getContactId();
                // drop new items that are already in the list
                Iterator<Contact> newItemIterator = newItems.iterator();
                while (newItemIterator.hasNext()) {
                    Contact newItem = newItemIterator.next();
                    String newId = newItem == null ? null : newItem
                            .getContactId();
                    if (StringUtil.equalsNonNull(id, newId)) {
                        newItemIterator.remove();
                    }
                }
            }
            items.addAll(newItems);
            // Empties the caller's list, so the added entries live only in items.
            newItems.clear();
            return items;
        }
    }

    /**
     * Follows the same rules as showManagers, without tracking a count.
     */
    private void showMembers(ArrayList<Contact> contactList) {
        if (contactList != null && !contactList.isEmpty()) {
            membersGrid.setExpanded(true);
            if (membersGrid.getVisibility() != View.VISIBLE) {
                membersGrid.setVisibility(View.VISIBLE);
            }
            membersAdapter.setItems(contactList);
            membersGrid.bindAdapter(membersAdapter);
        } else {
            Context activity = getActivity();
            UiUtils.setupEmptyContactGrid(activity, membersGrid);
            membersAdapter.setItems(new ArrayList<Contact>());
            membersGrid.bindAdapter(membersAdapter);
        }
    }

    /**
     * The add button starts hidden in onViewCreated, and this method only ever makes it visible.
     * It does so when the current user appears among the contacts with relation "2" for this
     * contact id, or when UserManager reports the user as a company user.
     */
    private void updateAddButton() {
        String[] role = new String[] {
            "2"
        };
        ArrayList<Contact> managers = Contact.listByIds(getActivity(),
                this.contactId, UserInfo.getInstance().getUserId(), role);
        if (managers != null && !managers.isEmpty()) {
            Iterator<Contact> managerIds = managers.iterator();
            String userId = UserInfo.getInstance().getUserId();
            while (managerIds.hasNext()) {
                Contact manager = managerIds.next();
                if (userId.equals(manager.getContactId())) {
                    this.addButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        if (UserManager.isCompanyUser(getActivity(), UserInfo.getInstance()
                .getUserId())) {
            this.addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Default label for the managers grid, set in onViewCreated; subclasses override it.
     */
    protected String getManagersTitle() {
        return "";
    }

    /**
     * Diffs the selections against the ids loaded in onActivityCreated. New managers get a role
     * "2" request, new members get a role "1" request, and dropped managers and dropped members
     * get a status "d" request. Example: loaded managers [A] and members [B], with selected
     * managers [C] and members [B, D, C]. This gives C as role "2", A deleted and D as role "1"; C
     * gets no member request and B is unchanged. Nothing is sent here; the caller gets the list.
     */
    protected final List<RelationData> buildSyncRequests(
            ArrayList<Contact> selectedManagers,
            ArrayList<Contact> selectedMembers) {
        List<RelationData> changeRequests = new ArrayList<RelationData>();

        String parentId = this.contactId;
        ArrayList<String> userIds = new ArrayList<String>();
        Iterator<String> managerIds = this.managerIds.iterator();
        ArrayList<String> deletedUserIds = new ArrayList<String>();
        // With no contact id, member additions and manager deletions leave the parent id unset,
        // while manager additions always set it.
        boolean isNewInvite = StringUtil.isEmpty(this.contactId);
        if (selectedManagers != null && !selectedManagers.isEmpty()) {
            Iterator<Contact> itemIterator = selectedManagers.iterator();
            while (itemIterator.hasNext()) {
                Contact item = itemIterator.next();
                String userId = item.getContactId();
                // Every selected manager id is recorded, new or not, so the later loops can tell
                // who is still a manager.
                userIds.add(userId);
                if (!this.managerIds.contains(userId)) {
                    RelationData relation = new RelationData();
                    relation.setUserId(userId);
                    relation.setOrgRole("2");
                    relation.setParentId(parentId);
                    changeRequests.add(relation);
                }
            }
        }
        // A loaded manager missing from the selection gets a delete request.
        while (managerIds.hasNext()) {
            String managerId = managerIds.next();
            if (!userIds.contains(managerId)) {
                deletedUserIds.add(managerId);
            }
        }
        Iterator<String> deletedIterator = deletedUserIds.iterator();
        while (deletedIterator.hasNext()) {
            String deletedUserId = deletedIterator.next();
            RelationData deleteRequest = new RelationData();
            // The id is looked up in managerTimes, which holds an entry for every loaded manager
            // id.
            deleteRequest.setId(String.valueOf(this.managerTimes
                    .get(deletedUserId)));
            deleteRequest.setUserId(deletedUserId);
            if (!isNewInvite) {
                deleteRequest.setParentId(this.contactId);
            }
            deleteRequest.setStatus("d");
            changeRequests.add(deleteRequest);
        }

        Iterator<String> memberIds = this.memberIds.iterator();
        ArrayList<String> memberUserIds = new ArrayList<String>();
        deletedUserIds = new ArrayList<String>();
        if (selectedMembers != null && !selectedMembers.isEmpty()) {
            Iterator<Contact> itemIterator = selectedMembers.iterator();
            while (itemIterator.hasNext()) {
                Contact item = itemIterator.next();
                String userId = item.getContactId();
                memberUserIds.add(userId);
                // A member is added only if not loaded as a member and either loaded as a manager
                // or not picked as a manager. So someone newly picked in both grids gets only the
                // manager request.
                if (!this.memberIds.contains(userId)
                        && (this.managerIds.contains(userId) || !userIds
                                .contains(userId))) {
                    RelationData relation = new RelationData();
                    relation.setUserId(userId);
                    relation.setOrgRole("1");
                    if (!isNewInvite) {
                        relation.setParentId(this.contactId);
                    }
                    changeRequests.add(relation);
                }
            }
        }
        while (memberIds.hasNext()) {
            String memberId = memberIds.next();
            if (!memberUserIds.contains(memberId)) {
                deletedUserIds.add(memberId);
            }
        }
        deletedIterator = deletedUserIds.iterator();
        while (deletedIterator.hasNext()) {
            String deletedId = deletedIterator.next();
            // A dropped member who is among the selected managers gets no delete request.
            if (!userIds.contains(deletedId)) {
                RelationData rd = new RelationData();
                rd.setId(String.valueOf(this.memberTimes.get(deletedId)));
                rd.setStatus("d");
                rd.setUserId(deletedId);
                rd.setParentId(this.contactId);
                changeRequests.add(rd);
            }
        }
        return changeRequests;
    }

    /**
     * Default label for the members grid, set in onViewCreated.
     */
    protected String getMembersTitle() {
        return "";
    }

    /**
     * Default text for the add button; the button stays hidden until updateAddButton shows it.
     */
    protected String getAddButtonText() {
        return "";
    }

    /**
     * Returns the field itself, not a copy, so it reflects every merge made so far.
     */
    protected final ArrayList<Contact> getManagerItems() {
        return this.managerItems;
    }

    protected final ArrayList<Contact> getMemberItems() {
        return this.memberItems;
    }

    /**
     * The adapters must exist first, so this runs after onActivityCreated creates them. Taps go to
     * the listeners from createManagerListener and createMemberListener, which subclasses may
     * override.
     */
    protected void bindGrids() {
        this.managersGrid.setActionListener(new GridActionListener(this.managersGrid,
                this.managersAdapter, createManagerListener()));
        this.membersGrid.setActionListener(new GridActionListener(this.membersGrid,
                this.membersAdapter, createMemberListener()));
    }

    /**
     * Rebinds the current list before asking the grid to refresh.
     */
    protected void refreshManagers() {
        showManagers(this.managerItems);
        this.managersGrid.refresh();
    }

    protected void refreshMembers() {
        showMembers(this.memberItems);
        this.membersGrid.refresh();
    }

    /**
     * The default listener opens the contact info screen for a tapped contact.
     */
    protected ManagerClickListener createManagerListener() {
        return new ManagerClickListener(this);
    }

    protected MemberClickListener createMemberListener() {
        return new MemberClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapters are built here because the grid fields are only set once onViewCreated has run.
        ContactGridAdapter managersAdapter = new ContactGridAdapter();
        managersAdapter.setClickListener(new GridClickListener(this.managersGrid,
                managersAdapter));
        this.managersAdapter = managersAdapter;
        this.managersGrid.setItemAdapter(createGridListener(this.managersGrid));
        this.managersGrid.setExpanded(true);
        ContactGridAdapter membersAdapter = new ContactGridAdapter();
        membersAdapter.setClickListener(new GridClickListener(this.membersGrid, membersAdapter));
        this.membersAdapter = membersAdapter;
        this.membersGrid.setItemAdapter(createGridListener(this.membersGrid));
        this.membersGrid.setExpanded(true);
        // New lists and maps are made on every call, so a recreated view does not stack rows on
        // top of the cleared ones.
        this.managerItems = new ArrayList<Contact>();
        this.memberItems = new ArrayList<Contact>();
        this.managerIds = new ArrayList<String>();
        this.memberIds = new ArrayList<String>();
        this.managerTimes = new HashMap<String, Long>();
        this.memberTimes = new HashMap<String, Long>();
        // Both relations are read in one query and split by each row's relation value.
        String[] roles = new String[] {
                "1", "2"
        };
        ArrayList<Contact> items = Contact.listByIds(getActivity(),
                this.contactId, UserInfo.getInstance().getUserId(), roles);
        if (items != null && !items.isEmpty()) {
            Iterator<Contact> iterator = items.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                String userId = contact.getContactId();
                // Kept so a later removal can name the relation by this id.
                long pos = contact.getRelationId();
                String role = contact.getRelation();
                if ("2".equals(role)) {
                    this.managerItems.add(contact);
                    this.managerIds.add(userId);
                    this.managerTimes.put(userId, pos);
                } else {
                    // Rows with any other relation are left out of both grids.
                    if ("1".equals(role)) {
                        this.memberItems.add(contact);
                        this.memberIds.add(userId);
                        this.memberTimes.put(userId, pos);
                    }
                }
            }
        }
        // refreshManagers and refreshMembers call showManagers and showMembers again before
        // refreshing the grids.
        showManagers(this.managerItems);
        showMembers(this.memberItems);
        refreshManagers();
        refreshMembers();
        // Listeners and the add button are set up last, after the grids hold their data.
        bindGrids();
        updateAddButton();
    }

    /**
     * Request 0 returns picks for managers and request 1 returns picks for members. Each reads the
     * ids under "selected_ids_out", looks them up with the fixed type list and merges them into
     * the matching list, and an empty lookup leaves the grid as it was. An OK result with any
     * other request code is ignored, and non-OK results go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 0: {
                    String[] selection = data
                            .getStringArrayExtra("selected_ids_out");
                    ArrayList<Contact> managers = Contact.listContactsByTypes(
                            getActivity(), UserInfo.getInstance().getUserId(),
                            selection, new int[] {
                                    1, 13, 12, 0
                            });
                    if (managers != null && !managers.isEmpty()) {
                        this.managerItems = mergeItems(this.managerItems,
                                managers);
                        showManagers(this.managerItems);
                        refreshManagers();
                    }
                    break;
                }
                case 1: {
                    String[] selection = data
                            .getStringArrayExtra("selected_ids_out");
                    ArrayList<Contact> members = Contact.listContactsByTypes(
                            getActivity(), UserInfo.getInstance().getUserId(),
                            selection, new int[] {
                                    1, 13, 12, 0
                            });
                    if (members != null && !members.isEmpty()) {
                        this.memberItems = mergeItems(this.memberItems, members);
                        showMembers(this.memberItems);
                        refreshMembers();
                    }
                    break;
                }
            }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The left title button goes back; the right one runs onConfirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                onConfirm();
                break;
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onConfirm() {
    }

    /**
     * Reads the values stored by putArguments; missing keys leave contactId null and readOnly
     * false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intent = getArguments();
        if (intent != null) {
            if (intent.containsKey("contact_id"))
                this.contactId = intent
                        .getString("contact_id");
            if (intent.containsKey("read_only"))
                this.readOnly = intent.getBoolean("read_only", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_member, container, false);
    }

    /**
     * The lists are emptied but kept; onActivityCreated later replaces them with new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.managerItems != null)
            this.managerItems.clear();
        if (this.memberItems != null){
            this.memberItems.clear();
        }
    }

    /**
     * Looks up the grids and labels before onActivityCreated needs them. The titles and button
     * text come from the overridable getters, which must be able to answer this early.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        UiUtils.findTitleTextView(v).setText(R.string.msg_member_title);
        UiUtils.setupTitleLeftBack(v, this).setText(R.string.back);
        Button rightButton = UiUtils.setTitleRightButton(v, this);
        this.addButton = rightButton;
        rightButton.setText(getAddButtonText());
        // Stays hidden until updateAddButton finds the user allowed to add.
        this.addButton.setVisibility(View.GONE);
        this.managersGrid = ((MFContactGrid) v.findViewById(R.id.managers));
        this.membersGrid = ((MFContactGrid) v.findViewById(R.id.members));
        this.managersText = ((TextView) v.findViewById(R.id.managers_text));
        this.membersText = ((TextView) v.findViewById(R.id.members_text));
        this.managersText.setText(getManagersTitle());
        this.membersText.setText(getMembersTitle());
    }

}
