/*
 * Shows one contact's details and its related contacts in up to three grids: managers, members,
 * and a third list of type-12 contacts fed to the student grid. onCreate reads the contact id and
 * flags from arguments, onViewCreated binds labels and text views, and onActivityCreated loads the
 * contact and its parent, builds an adapter for each grid the layout provides, fills the grids and
 * can register content observers. Any grid may be absent, so each grid step checks for a missing
 * grid first. Subclasses change behaviour through the protected hooks and labels, and
 * onDestroyView unregisters observers and clears the manager and member adapters.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactInfoFragment extends ContactFragmentBase implements View.OnClickListener {

    public boolean flagUnused;
    /**
     * Comes from the contact_id argument; when empty, loadContactInfo does nothing and
     * onActivityCreated skips its first loadContacts and onDataPrepared.
     */
    public String contactId;
    protected String contactName;
    protected boolean inDualPanel;
    protected boolean readOnly;
    /**
     * Built on the first addActionButton call and shared by every later button.
     */
    protected LinearLayout.LayoutParams buttonParams;

    private Handler handler = new ContactInfoHandler(this);
    private DataChangeObserver managerObserver;
    private RefreshObserver memberObserver;

    /**
     * Type-12 contacts from the last loadContacts; refreshStudents feeds this list to the student
     * grid.
     */
    protected ArrayList<Contact> otherList;
    protected int contactType;

    protected MFContactGrid managerGrid;
    protected MFContactGrid memberGrid;
    protected MFContactGrid studentGrid;

    protected String parentId;
    protected String parentName;
    /**
     * Set to true when the current user is found in any grid's list; the code here only ever sets
     * it to true.
     */
    protected boolean selfFound;

    protected ManagerGridAdapter managerAdapter;
    protected MemberGridAdapter memberAdapter;
    protected StudentGridAdapter studentAdapter;

    /**
     * Created in onViewCreated; every grid update sorts with it, so updates must come after that
     * call.
     */
    protected NameComparator nameComparator;
    protected LinearLayout actionsLayout;

    protected LinearLayout nameItem;
    protected LinearLayout parentNameItem;
    protected TextView nameText;
    protected TextView parentNameText;

    /**
     * Whether the current user's own entry passes the grid adapters' check like any other member.
     */
    protected boolean isShowAll() {
        return false;
    }

    protected boolean isShowEmptyHint() {
        return true;
    }

    /**
     * Returns null when the layout has no manager grid or after onDestroyView has cleared the
     * adapter.
     */
    public final List<Contact> getManagerList() {
        return managerAdapter != null ? managerAdapter.getItems() : null;
    }

    protected final boolean isManagerGridMissing() {
        return this.managerGrid == null;
    }

    protected String getManagerLabel() {
        return "";
    }

    protected String getMemberLabel() {
        return "";
    }
    protected String getParentNameLabel() {
        return "";
    }

    protected String getStudentMemberText() {
        return "";
    }

    protected String getNameLabel() {
        return "";
    }

    protected final boolean isMemberGridMissing() {
        return this.memberGrid == null;
    }

    protected final boolean isStudentGridMissing() {
        return this.studentGrid == null;
    }

    /**
     * Default layout; a subclass may return another id, and any of the three grid ids that layout
     * lacks turns that grid off.
     */
    protected int getLayoutId() {
        return R.layout.contact_info_class;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(this.getLayoutId(), container, false);
    }


    /**
     * Inflates a button into actionsLayout with the given text, id and background and routes its
     * click to onClick, which a subclass extends to handle that id. It needs actionsLayout, so
     * call it after onViewCreated.
     */
    protected final void addActionButton(LayoutInflater inflater, String label, int id, int background) {
        Button btn = (Button) inflater.inflate(R.layout.btn_normal, actionsLayout, false);
        btn.setBackgroundResource(background);
        btn.setText(label);
        btn.setId(id);
        btn.setOnClickListener(this);

        if (buttonParams == null) {
            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Resources res = getResources();
            buttonParams.topMargin = res.getDimensionPixelSize(R.dimen.button_group_space_height);
            buttonParams.leftMargin = res.getDimensionPixelSize(R.dimen.button_group_space_left);
            buttonParams.rightMargin = res.getDimensionPixelSize(R.dimen.button_group_space_right);
        }

        actionsLayout.addView(btn, buttonParams);
    }

    protected void onContentViewCreated(View view) {
    }

    /**
     * Sorts the list by name, moves the current user's entry, if present, to index 0 and installs
     * the list in the student adapter; a null or empty list gets the empty-grid setup and an empty
     * item list instead. The list passed in is changed in place.
     */
    public final void updateStudentGrid(ArrayList<Contact> items) {
        if (!isStudentGridMissing()) {
            if (items != null && !items.isEmpty()) {
                Collections.sort(items, nameComparator);

                studentGrid.setContentShown(true);
                if (studentGrid.getVisibility() != View.VISIBLE) {
                    studentGrid.setVisibility(View.VISIBLE);
                }

                // Example: sorted [Ann, Me, Bob] becomes [Me, Ann, Bob], and selfFound turns true.
                String currentUserId = UserInfo.getInstance().getUserId();
                for (Contact item : items) {
                    String id = item.getContactId();
                    if (StringUtil.equalsNonNull(id, currentUserId)) {
                        selfFound = true;
                        // Breaking right after the remove and add keeps the for-each loop from
                        // going on over a changed list, which would throw
                        // ConcurrentModificationException.
                        items.remove(item);
                        items.add(0, item);
                        break;
                    }
                }
                studentAdapter.setItems(items);
                studentGrid.setGridAdapter(studentAdapter);
            } else {
                UiUtils.setupEmptyContactGrid(getActivity(), studentGrid);
                studentAdapter.setItems(new ArrayList<Contact>());
                studentGrid.setGridAdapter(studentAdapter);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs first so contactName, parentId and parentName are set before the grids and hooks
        // use them; it needs nameText and parentNameText from onViewCreated.
        loadContactInfo();
        View view = getView();
        // findViewById returns null for grids the layout lacks, which makes the later steps for
        // those grids no-ops.
        managerGrid = (MFContactGrid) view.findViewById(R.id.manager_members);
        memberGrid = (MFContactGrid) view.findViewById(R.id.members);
        studentGrid = (MFContactGrid) view.findViewById(R.id.student_members);
        // One value from isShowAll is applied to all three adapters.
        boolean showAll = isShowAll();
        if (!isManagerGridMissing()) {
            ManagerGridAdapter tAdapter = new ManagerGridAdapter(this, UserInfo.getInstance().getUserId());
            tAdapter.setShowSelf(showAll);
            tAdapter.setClickListener(new GridClickListener(managerGrid, tAdapter));
            managerAdapter = tAdapter;
            // createManagerFilter and createMemberFilter are hooks, so a subclass can swap the
            // item adapter; the student grid always gets a plain one.
            ContactGridItemAdapter managerFilter = this.createManagerFilter();
            managerGrid.setItemAdapter(managerFilter);
            managerGrid.setContentShown(true);
        }

        if (!isMemberGridMissing()) {
            MemberGridAdapter tAdapter = new MemberGridAdapter(this);
            tAdapter.setShowSelf(showAll);
            tAdapter.setClickListener(new GridClickListener(memberGrid, tAdapter));
            memberAdapter = tAdapter;
            ContactGridItemAdapter memberFilter = this.createMemberFilter();
            memberGrid.setItemAdapter(memberFilter);
            memberGrid.setContentShown(true);
        }

        if (!isStudentGridMissing()) {
            StudentGridAdapter tAdapter = new StudentGridAdapter(this);
            tAdapter.setShowSelf(showAll);
            tAdapter.setClickListener(new GridClickListener(studentGrid, tAdapter));
            studentAdapter = tAdapter;
            ContactGridItemAdapter studentFilter = new ContactGridItemAdapter(false, studentGrid);
            studentGrid.setItemAdapter(studentFilter);
            studentGrid.setContentShown(true);
        }

        // This first loadContacts fills all three grids so onDataPrepared sees otherList and the
        // adapters' items; refreshAllGrids below loads again and applies the layout flags.
        if (!StringUtil.isEmpty(contactId)) {
            loadContacts();
            onDataPrepared();
        }
        this.refreshAllGrids();
        onContentViewCreated(view);
        // Labels default to empty strings, not null, so by default each present grid gets an empty
        // text built from none_of_fmt; a subclass returning null skips that grid.
        if (isShowEmptyHint()) {
            if (memberGrid != null) {
                String memberLabel = getMemberLabel();
                if (memberLabel != null) {
                    memberGrid.showEmptyText(getString(R.string.none_of_fmt, memberLabel));
                }
            }
            if (managerGrid != null) {
                String managerLabel = getManagerLabel();
                if (managerLabel != null) {
                    managerGrid.showEmptyText(getString(R.string.none_of_fmt, managerLabel));
                }
            }
            if (studentGrid != null) {
                String memberLabel = getStudentMemberText();
                if (memberLabel != null) {
                    studentGrid.showEmptyText(getString(R.string.none_of_fmt, memberLabel));
                }
            }
        }

        // Observers exist only when a subclass enables them. Contact changes post message 0
        // (onContactChanged), and changes under crUri post message 1 (onRefreshRequested).
        // handler runs them on the thread that created the fragment.
        if (isObservingEnabled()) {
            managerObserver = new DataChangeObserver(handler);
            memberObserver = new RefreshObserver(handler);
            ContentResolver contentResolver = getActivity().getContentResolver();
            // Passing true also delivers changes to URIs beneath contactUri and crUri.
            contentResolver.registerContentObserver(ContactUris.contactUri, true, managerObserver);
            contentResolver.registerContentObserver(CrUris.crUri, true, memberObserver);
        }
    }

    /**
     * Reloads related contacts and reapplies selection and layout flags for the manager and member
     * grids, then redoes the student grid; this order matters because refreshStudents reads the
     * otherList that the reload replaced.
     */
    protected void refreshAllGrids() {
        this.updateManagerAndMemberGrids();
        this.refreshStudents();
    }

    protected boolean isObservingEnabled() {
        return false;
    }

    /**
     * Only the title back button is handled here; ids of buttons made with addActionButton fall to
     * default and need an override.
     */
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

    /**
     * Each argument is read only if present, so absent keys keep the field defaults of 0, null or
     * false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("contact_type")) {
                contactType = bundle.getInt("contact_type");
            }
            if (bundle.containsKey("contact_id")) {
                contactId = bundle.getString("contact_id");
            }
            if (bundle.containsKey("contact_name")) {
                contactName = bundle.getString("contact_name");
            }
            if (bundle.containsKey("read_only")) {
                readOnly = bundle.getBoolean("read_only");
            }
            if (bundle.containsKey("in_dual_panel")) {
                inDualPanel = bundle.getBoolean("in_dual_panel");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only observers that onActivityCreated registered; the manager and member
        // adapters are cleared and set to null, so getManagerList returns null afterwards.
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (managerObserver != null) {
            contentResolver.unregisterContentObserver(managerObserver);
        }
        if (memberObserver != null) {
            contentResolver.unregisterContentObserver(memberObserver);
        }

        if (managerAdapter != null) {
            managerAdapter.clear();
            managerAdapter = null;
        }

        if (memberAdapter != null) {
            memberAdapter.clear();
            memberAdapter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before onActivityCreated runs any grid update that sorts with it.
        nameComparator = new NameComparator();

        // Wires the title back button to this fragment's onClick.
        TextView leftButton = UiUtils.setupTitleLeftBack(view, this);
        leftButton.setText(R.string.back);

        actionsLayout = (LinearLayout) view.findViewById(R.id.actions);

        TextView managerTextView = (TextView) view.findViewById(R.id.manager_text);
        managerTextView.setText(getManagerLabel());
        TextView memberTextView = (TextView) view.findViewById(R.id.members_text);
        memberTextView.setText(getMemberLabel());

        ((TextView) view.findViewById(R.id.name_key)).setText(getNameLabel());
        ((TextView) view.findViewById(R.id.parent_name_key)).setText(getParentNameLabel());
        nameItem = (LinearLayout) view.findViewById(R.id.name_item);
        parentNameItem = (LinearLayout) view.findViewById(R.id.parent_name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        parentNameText = (TextView) view.findViewById(R.id.parent_name);
        TextView infoTextView = (TextView) view.findViewById(R.id.student_member_text);
        // The student label view is optional in the layout, unlike the other label views looked up
        // here.
        if(infoTextView != null) {
        	infoTextView.setText(getStudentMemberText());
        }
    }

    protected ContactGridItemAdapter createManagerFilter() {
        return new ContactGridItemAdapter(false, managerGrid);
    }

    protected ContactGridItemAdapter createMemberFilter() {
        return new ContactGridItemAdapter(false, memberGrid);
    }

    /**
     * Looks up the contact, then the contact named by its getOrgId, both for the current user; a
     * missing contact skips both lookups and a missing parent leaves parentId and parentName
     * unchanged.
     */
    protected void loadContactInfo() {
        if (!StringUtil.isEmpty(contactId)) {
            Contact contact = Contact.getContactDetail(getActivity(), contactId, UserInfo.getInstance().getUserId());
            if (contact != null) {
                contactName = contact.getName();
                parentNameText.setText(contactName != null ? contactName : "");

                Contact parentContact = Contact.getContactDetail(getActivity(), contact.getOrgId(), UserInfo.getInstance().getUserId());
                if (parentContact != null) {
                    parentName = parentContact.getName();
    				parentId = parentContact.getContactId();
                    nameText.setText(parentName != null ? parentName : "");
                }
            }
        }
    }

    /**
     * Fetches contacts for contactId with relation "1" or "2" and sorts them into three lists
     * before handing each to its grid. Example: type 1 with relation "2" goes to members and
     * managers, type 1 with "1" to members only, type 12 with "1" to otherList, and any contact
     * with an empty relation to members whatever its type; other types with a non-empty relation
     * are dropped.
     */
    protected void loadContacts() {
        String[] relation = {"1", "2"};
        ArrayList<Contact> items = Contact.listByIds(getActivity(), contactId, UserInfo.getInstance().getUserId(), relation);
        ArrayList<Contact> managerItems = new ArrayList<>();
        ArrayList<Contact> memberItems = new ArrayList<>();
        // Replaced on every call, so refreshStudents always sees the latest load.
        otherList = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (Contact contact : items) {
                String rel = contact.getRelation();
                int type = contact.getType();
                if ((1 == type && ("1".equals(rel) || "2".equals(rel))) || StringUtil.isEmpty(rel)) {
                    memberItems.add(contact);
                    if ("2".equals(rel)) {
                        managerItems.add(contact);
                    }
                } else if (12 == type) {
                    otherList.add(contact);
                }
            }
        }
        updateManagerGrid(managerItems);
        updateMemberGrid(memberItems);
        updateStudentGrid(otherList);
    }

    protected void onDataPrepared() {
    }

    /**
     * Reloads the lists, then for each present grid calls MFContactGrid.applyItemSelection with
     * its adapter; only when that returns false are the grid's layout flags rewritten, and refresh
     * runs either way.
     */
    protected final void updateManagerAndMemberGrids() {
        loadContacts();
        if (!isMemberGridMissing()) {
            boolean diff = MFContactGrid.applyItemSelection(memberGrid, memberAdapter);
            if (!diff) {
                int oriFlags = memberGrid.getLayoutFlags();
                // Sets bits 1 and 2 and keeps every other bit: 0b100 becomes 0b111.
                int flags = oriFlags | 1 | 2;
                memberGrid.setLayoutFlags(flags);
            }
            memberGrid.refresh();
        }
        if (!isManagerGridMissing()) {
            boolean diff = MFContactGrid.applyItemSelection(managerGrid, managerAdapter);
            if (!diff) {
                int count = managerAdapter.getCount();
                int oriFlags = managerGrid.getLayoutFlags();
                // With 3 or more managers bit 2 is set and bit 1 cleared, otherwise both are set.
                // Example: flags 3 with count 4 give 2; with count 2 they give 3.
                int flags = count >= 3 ? ((oriFlags | 2) & ~1) : oriFlags | 1 | 2;
                managerGrid.setLayoutFlags(flags);
            }
            managerGrid.refresh();
        }
    }

    /**
     * Reapplies otherList to the student grid, then, as for the member grid, sets bits 1 and 2
     * when applyItemSelection returns false.
     */
    protected final void refreshStudents() {
        if (!isStudentGridMissing()) {
            updateStudentGrid(otherList);
            boolean diff = MFContactGrid.applyItemSelection(studentGrid, studentAdapter);
            if (!diff) {
                int oriFlags = studentGrid.getLayoutFlags();
                int flags = oriFlags | 1 | 2;
                studentGrid.setLayoutFlags(flags);
            }
            studentGrid.refresh();
        }
    }


    /**
     * Both hooks are empty here; they fire only after isObservingEnabled returns true, and only
     * while the handler finds the fragment still added.
     */
    protected void onContactChanged() {
    }

    protected void onRefreshRequested() {
    }

    /**
     * Collects contact ids in adapter order; returns an empty list, not null, when the adapter has
     * no items.
     */
    protected static ArrayList<String> toIdList(ContactGridAdapter contactGridAdapter) {
        ArrayList<String> idList = new ArrayList<String>();
        List<Contact> items = contactGridAdapter.getItems();
        if (null != items && !items.isEmpty()) {
            for (Contact contact : items) {
                idList.add(contact.getContactId());
            }
        }

        return idList;
    }

    /**
     * Does the same sort and move-self-to-front steps as updateStudentGrid for the manager grid,
     * and also records the list size in memberCount, 0 for an empty list.
     */
    private void updateManagerGrid(ArrayList<Contact> items) {
        if (!isManagerGridMissing()) {
            String currentUserId = UserInfo.getInstance().getUserId();
            if (items != null && !items.isEmpty()) {
                Collections.sort(items, nameComparator);
                managerGrid.setContentShown(true);
                if (managerGrid.getVisibility() != View.VISIBLE) {
                    managerGrid.setVisibility(View.VISIBLE);
                }
                for (Contact contact : items) {
                    if (StringUtil.equalsNonNull(contact.getContactId(), currentUserId)) {
                        selfFound = true;
                        // Stops after the move so the for-each iterator never advances over the
                        // changed list.
                        items.remove(contact);
                        items.add(0, contact);
                        break;
                    }
                }
                managerAdapter.setItems(items);
                managerGrid.setGridAdapter(managerAdapter);
                memberCount = items.size();
            } else {
                UiUtils.setupEmptyContactGrid(getActivity(), managerGrid);
                managerAdapter.setItems(new ArrayList<Contact>());
                managerGrid.setGridAdapter(managerAdapter);
                memberCount = 0;
            }
        }
    }

    /**
     * Member-grid version of the same update; it leaves memberCount alone.
     */
    private void updateMemberGrid(ArrayList<Contact> items) {
        if (!isMemberGridMissing()) {
            String currentUserId = UserInfo.getInstance().getUserId();
            if (items != null && !items.isEmpty()) {
                Collections.sort(items, nameComparator);

                memberGrid.setContentShown(true);
                if (memberGrid.getVisibility() != View.VISIBLE) {
                    memberGrid.setVisibility(View.VISIBLE);
                }

                for (Contact contact : items) {
                    if (StringUtil.equalsNonNull(contact.getContactId(), currentUserId)) {
                        selfFound = true;
                        items.remove(contact);
                        items.add(0, contact);
                        break;
                    }
                }

                memberAdapter.setItems(items);
                memberGrid.setGridAdapter(memberAdapter);
            } else {
                UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
                memberAdapter.setItems(new ArrayList<Contact>());
                memberGrid.setGridAdapter(memberAdapter);
            }
        }
    }

    /**
     * Set by updateManagerGrid to the number of manager entries shown, 0 when empty; left as is
     * when there is no manager grid.
     */
    protected int memberCount;

}
