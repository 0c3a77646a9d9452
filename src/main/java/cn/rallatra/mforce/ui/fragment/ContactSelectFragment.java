/*
 * Contact picking screen that works in two ways: in model 1 one tapped contact is returned at
 * once, and in model 2 several are chosen with checkboxes, a select-all header and an OK button.
 * onCreate reads the arguments, onCreateView builds the title bar, list and search bar, and
 * onViewCreated builds the adapter and starts a contact request. The reply arrives in
 * onDelayedResult under request id 776 and rebuilds the contacts and the preselected ids.
 * refreshList pushes the shared selectedContacts map, keyed by contact id, into the adapter. The
 * OK button either submits the selection through ContactManager or returns it as JSON in the
 * result intent's "data" extra.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.ResultList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 通讯录多选界面
 */
public final class ContactSelectFragment extends ProgressDialogFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, SearchBarListener {

    protected SearchBarView searchBar;

    private View emptyView;
    private ListView listView;
    private View selectAllView;
    private Button okButton;

    private ContactListAdapter3 adapter;
    private SearchResultAdapter searchAdapter;

    /**
     * Contacts now listed; replaced by the 776 reply or by loadContacts, and the pool that
     * select-all and search read from.
     */
    private ArrayList<Contact> contacts;
    /**
     * Ids linked to organizationId in the last reply; cleared in onDestroyView.
     */
    private ArrayList<String> unresolvedIds;
    /**
     * Selection keyed by contact id; the same map instance is given to the adapter, so edits show
     * once the list is notified. Several methods create it lazily.
     */
    private HashMap<String, Contact> selectedContacts;
    /**
     * True while the list shows searchAdapter; onItemClick uses it to pick the adapter that maps
     * the tapped position.
     */
    private boolean searching;
    TextView selectAllText;
    /**
     * From the "submit" argument: true sends the selection through ContactManager, false returns
     * it to the caller.
     */
    private boolean submitMode;
    /**
     * Contact ids to preselect; first from the "ids" argument, later replaced by the ids collected
     * from a 776 reply.
     */
    private String[] ids;
    private String filterId;
    private String organizationId;
    private String levelOrganizationId;
    /**
     * 1 returns on the first tap, 2 gives multi-select with header and OK button; 0 stays when the
     * argument is missing, and any value other than 1 still toggles selection on tap.
     */
    private int model = 0;

    /**
     * Package-visible so SelectAllClickListener can read and flip it; true means the header now
     * offers cancel-all.
     */
    boolean allSelected = false;
    /**
     * Set when checkContactState returns 2; then contacts come from loadContacts, and the 776
     * reply keeps that list instead of clearing and rebuilding it.
     */
    private boolean restrictedMode;

    /**
     * Adds every listed contact whose id appears in ids, without replacing entries already there;
     * it never removes entries. The map is created even when there is nothing to match, so callers
     * can use it right after.
     */
    private void matchSelectedContacts() {
        if (selectedContacts == null) {
            selectedContacts = new HashMap<String, Contact>();
        }
        if (contacts == null || contacts.isEmpty() || (ids == null
                || ids.length <= 0)) {
            return;
        }

        for (String id : ids) {
            for (Contact contact : contacts) {
                if (StringUtil.equalsNonNull(contact.getContactId(), id)) {
                    if (!selectedContacts.containsKey(id)) {
                        selectedContacts.put(id, contact);
                    }
                }
            }
        }
    }

    /**
     * Shows the selection count on the OK button, e.g. count 3 formats ok_count with 3, while 0
     * shows the plain OK text. okButton exists only in model 2, so other models skip this.
     */
    private void updateOkButton(int count) {

        if (okButton != null) {
            if (count > 0) {
                okButton.setText(getString(R.string.ok_count, count));
            } else {
                okButton.setText(R.string.ok);
            }
        }

    }

    /**
     * Builds the exclusion array from whichever of the two ids are non-empty (both, one, or null
     * for none), loads the current user's local contacts with "0" as the third argument minus
     * those ids, then either creates the adapter or reapplies preselection and refreshes.
     */
    private void loadContacts(String level, String department) {
        String[] excludingIds = null;
        if (!StringUtil.isEmpty(level) && !StringUtil
                .isEmpty(department)) {
            excludingIds = new String[]{level, department};
        } else if (!StringUtil.isEmpty(level)) {
            excludingIds = new String[]{level};
        } else if (!StringUtil.isEmpty(department)) {
            excludingIds = new String[]{department};
        }
        contacts = ContactManager.loadContactsExcluding(getActivity(), 
                UserInfo.getInstance().getUserId(), "0", excludingIds);
        if (adapter == null) {
            setupAdapter();
        } else {
            matchSelectedContacts();
            refreshList();
        }
    }

    /**
     * Adds target when compare is empty, or when user equals compare and target is not yet listed.
     * The empty-compare path has no duplicate check. Example: user "a", target "b", compare "a"
     * adds "b" once; compare "" adds "b" on every call.
     */
    private static void addIfMatch(ArrayList<String> list, String user,
                           String target, String compare) {
        if (StringUtil.isEmpty(compare) || (StringUtil
                .equalsNonNull(user, compare) && !list.contains(target))) {
            list.add(target);
        }
    }

    /**
     * 设置全选按钮文字以及allSelected状态
     *
     * @param cancel true：取消全选，false：选中
     */
    private void setSelectAllText(boolean cancel) {
        // true shows the cancel-all text and sets allSelected, false shows the select-all text and
        // clears it; the text and the flag always change together.
        if (!cancel) {
            selectAllText.setText(R.string.new_contact_all_select);
            allSelected = false;
        } else {
            selectAllText.setText(R.string.new_contact_cancel_all_select);
            allSelected = true;
        }
    }

    /**
     * 初始化列表
     */
    private void setupAdapter() {
        // Only the first call after creation or after onDestroyView builds the header, footer and
        // adapter; later calls just attach the existing adapter again.
        if (adapter == null) {
            if (model == 2) {
                LayoutInflater inflater = LayoutInflater
                        .from(getActivity());
                // selectAllView is set to null in onDestroyView, so a recreated view inflates a
                // new header.
                if (selectAllView == null) {
                    selectAllView = inflater.inflate(
                            R.layout.list_select_all_item, listView,
                            false);
                    selectAllText = (TextView) selectAllView.findViewById(
                            R.id.text);
                    selectAllText
                            .setText(R.string.new_contact_all_select);
                    selectAllView.setOnClickListener(
                            new SelectAllClickListener(this));
                }
                // Full-width row params with height wrapping the content, as the list needs for a
                // header row.
                selectAllView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                listView.addHeaderView(selectAllView);
            }
            UiUtils.addBottomPaddingFooter(
                    LayoutInflater.from(getActivity()), listView);
            matchSelectedContacts();
            // Only a non-empty selection updates the button; otherwise it keeps the OK text set in
            // onCreateView.
            if (selectedContacts != null && !selectedContacts.isEmpty()) {
                updateOkButton(selectedContacts.size());
            }
            adapter = new ContactListAdapter3(this, getActivity());
            // With no contacts yet the adapter starts empty and without the map; refreshList
            // supplies both later.
            if (contacts != null && !contacts.isEmpty()) {
                adapter.setItems(contacts);
                adapter.setSelectedMap(selectedContacts);
            }
        }
        listView.setAdapter(adapter);
    }

    /**
     * 关闭界面
     *
     * @param data 返回数据
     */
    private void returnResult(String data) {
        // The JSON string goes under the "data" extra of an otherwise empty intent passed to
        // finishWithResult.
        Intent intent = new Intent();
        intent.putExtra("data", data);
        finishWithResult(intent);
    }

    /**
     * 选择全部与取消全选时执行相关操作
     */
    void selectAll(boolean cancel) {
        // cancel true clears the selection and refreshes; false replaces it with every listed
        // contact keyed by id, refreshing only when something was added. With no contacts,
        // select-all returns without a refresh.
        if (selectedContacts == null) {
            selectedContacts = new HashMap<String, Contact>();
        }
        if (cancel) {
            selectedContacts.clear();
            refreshList();
        } else {
            if (contacts == null || contacts.isEmpty()) {
                return;
            } else {
                selectedContacts.clear();
                for (Contact contact : contacts) {
                    String id = contact.getContactId();
                    // When two contacts share an id, the first one in the list is kept.
                    if (!selectedContacts.containsKey(id)) {
                        selectedContacts.put(id, contact);
                    }
                }
                if (!selectedContacts.isEmpty()) {
                    refreshList();
                }
            }

        }
    }

    /**
     * 通知list更新
     */
    private void refreshList() {
        // Expects selectedContacts and adapter to be non-null. Pushes the map and the contacts
        // into the adapter, shows the empty view when there are no contacts, then redraws. The
        // empty view is created once and attached again if the list no longer holds it.
        updateOkButton(selectedContacts.size());
        adapter.setSelectedMap(selectedContacts);
        adapter.setItems(contacts);
        if (contacts == null || contacts.isEmpty()) {
            listView.setVisibility(View.GONE);
            if (emptyView == null) {
                emptyView = UiUtils.setEmptyListView(listView, getView()
                        .findViewById(R.id.content));
            } else if (listView.getEmptyView() != emptyView) {
                listView.setEmptyView(emptyView);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // Replies that arrive after the fragment has left its activity are dropped before any UI
        // work.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        // Branches on the id of the request that answered; status 2 takes the success path in both
        // handled cases.
        int uri = result.getRequest().getId();
        int status = result.getStatus();
        switch (uri) {
            case 776: {
                if (status == 2) {
                    PimInfoResponse response = (PimInfoResponse) result
                            .getData();
                    UserSyncData data = response.getPimInfo();
                    // A reply without user sync data leaves the list as it is, with the progress
                    // already dismissed.
                    if (data == null) {
                        return;
                    }
                    List<RelationData> relations = data.getRelations();

                    if (contacts == null) {
                        contacts = new ArrayList<Contact>();
                    }
                    // In restricted mode the locally loaded contacts are kept; otherwise the list
                    // is emptied and rebuilt from the ids collected below.
                    if (!restrictedMode) {
                        contacts.clear();
                    }
                    if (relations != null && !relations.isEmpty()) {
                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<String> unresolved = new ArrayList<String>();

                        // Each relation links userId and parentId; when one end matches the
                        // compare id, the other end is collected. Example: levelOrganizationId
                        // "L", user "L", parent "P" and organizationId not "P" put "P" into list;
                        // with an empty levelOrganizationId both ends go in.
                        for (RelationData relation : relations) {
                            String userId = relation.getUserId();
                            String parentId = relation.getParentId();
                            if (!restrictedMode) {
                                // Collect the ids of the related contacts
                                if (!StringUtil
                                        .equalsNonNull(parentId, organizationId)) {
                                    addIfMatch(list, userId, parentId, levelOrganizationId);
                                }
                                if (!StringUtil
                                        .equalsNonNull(userId, organizationId)) {
                                    addIfMatch(list, parentId, userId, levelOrganizationId);
                                }
                            }

                            // Ids linked to organizationId, other than levelOrganizationId, become
                            // the ids to preselect.
                            if (!StringUtil.isEmpty(organizationId)) {
                                if (!StringUtil.equalsNonNull(parentId,
                                        levelOrganizationId)) {
                                    addIfMatch(unresolved, userId, parentId, organizationId);
                                }
                                if (!StringUtil.equalsNonNull(userId,
                                        levelOrganizationId)) {
                                    addIfMatch(unresolved, parentId, userId, organizationId);
                                }
                            }

                        }

                        // Contacts are replaced by a lookup of the collected ids for the current
                        // user.
                        if (!list.isEmpty() && !restrictedMode) {
                            contacts = Contact.listAllByIds(getActivity(),
                                    list.toArray(new String[list.size()]), UserInfo.getInstance().getUserId());
                        }

                        // The collected ids replace ids for preselection, and the header counts as
                        // all-selected when their number equals the contact count, e.g. 5 ids
                        // against 5 contacts gives true and the cancel-all text.
                        if (!unresolved.isEmpty()) {
                            unresolvedIds = unresolved;
                            ids = unresolved.toArray(new String[unresolved
                                    .size()]);
                            allSelected = ids.length == contacts.size();
                        } else {
                            // With nothing to preselect, the current flag is passed as cancel:
                            // false selects every contact, true clears the selection.
                            selectAll(allSelected);
                            // 取反：全选后为true，取消全选后为false
                            if (allSelected) {
                                allSelected = false;
                            } else {
                                allSelected = true;
                            }
                        }
                        // The header text exists only in model 2.
                        if (selectAllText != null) {
                            setSelectAllText(allSelected);
                        }
                    }

                    // The adapter may already exist from onViewCreated or loadContacts; then
                    // preselection is applied again and the list refreshed.
                    if (adapter == null) {
                        setupAdapter();
                    } else {
                        matchSelectedContacts();
                        refreshList();
                    }

                } else {
                    // On failure the toast is shown and the current list is redrawn as it stands.
                    showShortToast(R.string.action_failed);
                    refreshList();
                }
            }
            break;
            case 770:
                if (status == 2) {
                    showShortToast(R.string.action_successful);
                    AppMsgManager.getInstance(getActivity().getApplicationContext());
                    UserInfo.getInstance().getUserId();
                    AppMsgManager.sendRelationActor();
                    // Finishes with a null intent, so no "data" extra goes back, unlike
                    // returnResult.
                    finishWithResult(null);
                } else {
                    showShortToast(R.string.action_failed);
                }

                break;
        default:
            break;
        }
    }

    @Override
    public void onSearchTextChanged(String key) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        // The select-all text is hidden while searching; onSearchCancel shows it again.
        if (selectAllView != null) {
            selectAllText.setVisibility(View.GONE);
        }
        searching = true;

        if (searchAdapter == null) {
            searchAdapter = new SearchResultAdapter(this, getActivity());
        }
        listView.setAdapter(searchAdapter);

        ArrayList<Contact> result = new ArrayList<Contact>();
        if (!StringUtil.isEmpty(key)) {
            // Both sides are lowercased, so the match ignores case, e.g. key "An" matches "anna".
            key = key.toLowerCase();
            for (Contact contact : contacts) {
                if ((contact.getName() != null && contact.getName()
                        .toLowerCase().contains(key))
                        || (contact.getQuanPin() != null && contact
                        .getQuanPin().toLowerCase().contains(key))) {
                    result.add(contact);
                }
            }

            searchAdapter.setItems(result);
            searchAdapter.notifyDataSetChanged();
        } else {
            searchAdapter.setItems(contacts);
            searchAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSearchCancel() {
        searching = false;
        if (contacts != null && selectAllText != null) {
            selectAllText.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adapter);
        if (adapter != null) {
            adapter.setItems(contacts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn: {
                UiUtil.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
            }
            break;
            case R.id.title_right_btn: {
                // Every selected contact gets status "1" and goes into a ResultList; the order
                // follows HashMap iteration, not the order of the list.
                if (selectedContacts != null && !selectedContacts.isEmpty()) {
                    Iterator<?> iterator = selectedContacts.entrySet()
                            .iterator();
                    ArrayList<Contact> list = new ArrayList<Contact>();
                    while (iterator.hasNext()) {
                        @SuppressWarnings("unchecked")
                        Map.Entry<String, Contact> pairs = (Map.Entry<String, Contact>) iterator
                                .next();

                        Contact c = pairs.getValue();
                        // The status is set on the Contact objects that the map and contacts both
                        // refer to.
                        c.setStatus("1");
                        list.add(c);
                    }

                    ResultList resultList = new ResultList();
                    resultList.setItems(list);

                    if (submitMode) {
                        ContactManager manager = new ContactManager(
                                getActivity());
                        // Progress shows only when the request was started; its reply returns to
                        // onDelayedResult through the callback.
                        if (manager.updateContactRelations(organizationId,
                                resultList, new WeakResultCallback(this))) {
                            showProgressMessage(getString(R.string.submitting_data));
                        }
                    } else {
                        String data = resultList.toJson();
                        returnResult(data);
                    }
                } else {
                    // An empty selection asks the user to pick a department instead of submitting.
                    showShortToast(R.string.new_organization_please_relation_department);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("filter_id")) {
            filterId = bundle.getString("filter_id");
        }
        if (bundle.containsKey("model")) {
            model = bundle.getInt("model", 1);
        }
        if (bundle.containsKey("ids")) {
            ids = bundle.getStringArray("ids");
        }
        if (bundle.containsKey("organization_id")) {
            organizationId = bundle.getString("organization_id");
        }
        if (bundle.containsKey("level_organization_id")) {
            levelOrganizationId = bundle
                    .getString("level_organization_id");
        }
        if (bundle.containsKey("submit")) {
            submitMode = bundle.getBoolean("submit", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_list, parent, false);

        Button lButton = UiUtils.setupTitleLeftBack(rootView, this);
        lButton.setText(R.string.back);

        // Only model 2 gets an OK button; okButton stays null in the other models, and
        // updateOkButton checks for that.
        if (model == 2) {
            okButton = UiUtils.setTitleRightButton(rootView, this);
            okButton.setText(R.string.ok);
            UiUtils.setTextViewRes(rootView, R.string.new_organization_relation_department);
        } else if (model == 1) {
            UiUtils.setTextViewRes(rootView, R.string.new_organization_higher_authorities);
        }

        listView = (ListView) rootView.findViewById(R.id.list);

        // The section indexer in the shared layout is hidden on this screen.
        View sectionIndexer = rootView.findViewById(R.id.section_indexer);
        sectionIndexer.setVisibility(View.GONE);
        searchBar = (SearchBarView) UiUtils.addSearchBarHeader(rootView,
                listView);
        searchBar.setSearchListener(this);
        UiUtils.hideKeyboardOnScroll(listView, searchBar.getEditText());
        listView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search bar belongs to the destroyed view, so it is released and its reference
        // dropped.
        if (searchBar != null) {
            searchBar.release();
            searchBar = null;
        }

        // The collections are cleared and the adapter and select-all header are dropped, so
        // setupAdapter builds them again when the view is recreated.
        adapter = null;
        selectAllView = null;
        selectAllText = null;
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        if (contacts != null) {
            contacts.clear();
        }
        if (unresolvedIds != null) {
            unresolvedIds.clear();
        }

        searching = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!(parent instanceof ListView)) {
            return;
        }
        Contact contact;
        if (searching) {
            contact = (Contact) searchAdapter
                    .getItem(position - ((ListView) parent)
                            .getHeaderViewsCount());
            searchBar.clearText();
            UiUtil.hideSoftInput(getActivity(), searchBar.getEditText()
                    .getWindowToken());
            searching = false;
            listView.setAdapter(adapter);
        } else {
            contact = (Contact) adapter.getItem(position
                    - ((ListView) parent).getHeaderViewsCount());
        }

        // Model 1 returns only the tapped contact, as a one-item ResultList in JSON.
        if (model == 1) {
            ResultList resultList = new ResultList();
            ArrayList<Contact> list = new ArrayList<Contact>();
            list.add(contact);
            resultList.setItems(list);
            String data = resultList.toJson();
            returnResult(data);
        } else {

            if (selectedContacts == null) {
                selectedContacts = new HashMap<String, Contact>();
            }

            String contactId = contact.getContactId();
            // A tap toggles the contact in the selection by its id.
            if (selectedContacts.containsKey(contactId)) {
                selectedContacts.remove(contactId);
            } else {
                selectedContacts.put(contactId, contact);
            }
            refreshList();

            // 判定是否全选
            boolean isAllSelected = false;
            // All-selected means the selection size equals the contact count, e.g. 4 of 4; sizes
            // are compared, not ids.
            if (selectedContacts.isEmpty() || contacts == null ||
                    contacts.isEmpty()) {
                isAllSelected = false;
                setSelectAllText(isAllSelected);
            } else {
                if (selectedContacts.size() == contacts.size()) {
                    isAllSelected = true;
                }
            }
            allSelected = isAllSelected;
            setSelectAllText(isAllSelected);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapter();

        String excludingIds = levelOrganizationId;
        if (!StringUtil.isEmpty(organizationId)) {
            if (!StringUtil.isEmpty(levelOrganizationId)) {
                excludingIds += "," + organizationId;
            } else {
                excludingIds = organizationId;
            }
        }

        int chk = ContactManager.checkContactState(getActivity(),
                UserInfo.getInstance().getUserId());
        // In restricted mode local contacts load right after the request starts, and its later
        // reply keeps that list.
        if (chk == 2) {
            restrictedMode = true;
        }

        ContactManager manager = new ContactManager(getActivity());
        if (manager.requestContact(excludingIds, new WeakResultCallback(
                this))) {
            showProgressMessage(getString(R.string.loading_data));
        }

        if (restrictedMode) {
            loadContacts(levelOrganizationId, organizationId);
        }

    }
}
