/*
 * Keeps a multi-selection of contact ids in selectedIds, grouped per class in selectedByClass and
 * measured against the full member lists in classMembers. onLoadFinished builds classMembers and
 * allIds from the loaded rows, then derives newlySelectedIds and the selectAll flag. Row taps, the
 * select-all row, select-in buttons and results from two child pickers (request codes 4001 and
 * 4005) edit these collections and then call refreshSelection, which recomputes selectAll, rebinds
 * the list and relabels the OK button. The OK button hands selectedIds back through a dual-panel
 * pop or the hosting SchoolSelectContactList.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.ui.SchoolSelectContactList;
import cn.rallatra.mforce.extend.school.ui.SelectClassParent;
import cn.rallatra.mforce.extend.school.ui.SelectPersonList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.SpecialListItem;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.ui.fragment.ContactListAdapter;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 班级选择
 */
public class SelectClassFragment2 extends BaseContactListFragment implements View.OnClickListener {

    /** 选中的联系人列表 */
    protected ArrayList<String> selectedIds;

    /** 所有联系人列表 */
    protected ArrayList<String> allIds;

    /** 新选中的列表 */
    ArrayList<String> newlySelectedIds;

    /** 输出选择类型 */
    protected String selectType;

    /** 老师所教班级中的人员 */
    private HashMap<String, ArrayList<String>> classMembers;

    /** 按照班级选中的人员 */
    private HashMap<String, ArrayList<String>> selectedByClass;

    /** 传入的选中id */
    private String[] selectedIdsIn;

    /** 是否全选 */
    protected boolean selectAll = false;

    /** 按钮 */
    protected Button okButton;

    /** 搜索文字是否改变过 */
    protected boolean dirty;

    /**
     * 组成列表
     */
    @SuppressWarnings("unchecked")
    private void rebuildNewlySelected() {
        // Derives the ids picked outside any class: with no class picks it takes all of
        // selectedIds, otherwise only the ids absent from every selectedByClass list. For example,
        // selectedIds [a, b, c] with class X holding [a] gives [b, c]. The method only appends, so
        // earlier contents are kept.
        if (selectedIds == null) {
            return;
        }

        if (newlySelectedIds == null) {
            newlySelectedIds = new ArrayList<String>();
        }

        if (selectedByClass == null || selectedByClass.isEmpty()) {
            newlySelectedIds.addAll(selectedIds);
            return;
        }

        Set<Entry<String, ArrayList<String>>> entrySet = selectedByClass.entrySet();
        Iterator<Entry<String, ArrayList<String>>> iter = entrySet.iterator();
        // All per-class lists are flattened into one list; the contains test on it is a linear
        // scan for each selected id.
        ArrayList<String> temp = new ArrayList<String>();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            temp.addAll(entry.getValue());
        }

        if (temp.isEmpty()) {
            newlySelectedIds.addAll(selectedIds);
        } else {
            Iterator<String> iterSelected = selectedIds.iterator();
            while (iterSelected.hasNext()) {
                String key = iterSelected.next();
                if (!temp.contains(key) && !newlySelectedIds.contains(key)) {
                    newlySelectedIds.add(key);
                }
            }
        }
    }

    /**
     * 创建一个 {@link SelectClassFragment2}。
     * 
     * @param selectedIds 选中的id
     * @param flags 标志位
     * @param filterIds 过滤的id
     * @param excludeMySelf 是否排除自己
     */
    public static SelectClassFragment2 newInstance(String[] selectedIds, int flags, String[] filterIds, boolean excludeMySelf) {
        // Packs the inputs into the argument bundle; select_type is fixed to select_class, which
        // onLoadFinished requires before it builds any class data.
        Bundle args = new Bundle();
        args.putStringArray("selected_ids_in", selectedIds);
        args.putInt("get_flags", flags);
        args.putStringArray("filter_ids", filterIds);
        args.putString("select_type", "select_class");
        SelectClassFragment2 fragment = new SelectClassFragment2();
        fragment.setArguments(args);
        args = fragment.getArguments();
        args.putBoolean("exclude_my_self", excludeMySelf);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 添加班级成员 
     */
    private void addClassMembers(ArrayList<String> members, String classId) {
        // Records one class's members: each one is added once to allIds, and those already in
        // selectedIds are copied into selectedByClass under classId. For example, members [a, b,
        // c] with selectedIds [b] stores [b] under the class.
        if (members == null || members.isEmpty()) {
            return;
        }
        if (allIds == null) {
            allIds = new ArrayList<String>();
        }
        Iterator<String> iterMembers = members.iterator();
        while (iterMembers.hasNext()) {
            String key = iterMembers.next();
            if (!allIds.contains(key)) {
                allIds.add(key);
            }
        }
        // With nothing selected, only allIds needed updating, so no class entry is created.
        if (selectedIds == null || selectedIds.isEmpty() || members == null || members.isEmpty()) {
            return;
        }
        if (selectedByClass == null) {
            selectedByClass = new HashMap<String, ArrayList<String>>();
        }
        Iterator<String> iter = members.iterator();
        while (iter.hasNext()) {
            String temp = iter.next();
            if (!allIds.contains(temp)) {
                allIds.add(temp);
            }
            if (!selectedIds.contains(temp)) {
                continue;
            }
            // The class entry is created on the first selected member, so a class with no picks
            // stays absent and isClassSelected stays false for it.
            if (!selectedByClass.containsKey(classId)) {
                selectedByClass.put(classId, new ArrayList<String>());
            }
            ArrayList<String> selectedList = selectedByClass.get(classId);
            if (!selectedList.contains(temp)) {
                selectedList.add(temp);
            }
        }
    }

    /**
     * 执行确认
     */
    protected void submitSelection() {
        // Callers must ensure selectedIds is non-null; onClick only calls this when it holds at
        // least one id.
        String[] selected = selectedIds.toArray(new String[selectedIds.size()]);
        // In dual-panel mode the result pops back through the fragment stack; otherwise it reaches
        // the host only if the host is a SchoolSelectContactList.
        if (isInDualPanel()) {
            popWithResult(SchoolSelectContactList.buildResult(selected));
        } else {
            Activity activity = getActivity();
            if (activity instanceof SchoolSelectContactList) {
                ((SchoolSelectContactList) activity).returnResult(selected);
            }
        }
    }

    /**
     * 是否是选中的
     */
    protected boolean isSelected(Contact contact) {
        // Per-contact check that both adapters use for person rows.
        return (selectedIds != null && selectedIds.contains(contact.getContactId()));
    }

    @Override
    public void onSearchTextChanged(String newText) {
        super.onSearchTextChanged(newText);
        // Marks the search as used, so the next refreshSelection clears the query and hides the
        // keyboard.
        dirty = true;
    }

    /**
     * 获取数字文字
     */
    protected String getCountText(String contactId) {
        // Builds a class row's label from selectedByClass and classMembers, counting a missing
        // entry as 0; a class of 30 members with no picks formats as 0 and 30.
        int selectedCount = 0;
        if (selectedByClass != null && selectedByClass.containsKey(contactId)) {
            ArrayList<String> selectedList = selectedByClass.get(contactId);
            selectedCount = selectedList == null ? 0 : selectedList.size();
        }
        int allCount = 0;
        if (classMembers != null && classMembers.containsKey(contactId)) {
            ArrayList<String> classMembersList = classMembers.get(contactId);
            allCount = (classMembersList == null ? 0 : classMembersList.size());
        }
        return getString(R.string.contact_list_select_item_count_fmt, selectedCount, allCount);
    }

    @Override
    public void restoreList() {
        // Restoring the full list resets dirty, so later refreshes leave the search bar alone.
        dirty = false;
        super.restoreList();
    }

    /**
     * 是否是分班中选中的
     */
    protected boolean isClassSelected(Contact contact) {
        // True as soon as the class has any entry, not only when all of its members are picked.
        return (selectedByClass != null && selectedByClass.containsKey(contact.getContactId()));
    }

    @Override
    protected final ContactListAdapter createAdapter() {
        // The main list uses SelectContactAdapter with this fragment as both owner and click
        // listener.
        SelectContactAdapter adapter = new SelectContactAdapter(this, getActivity(), this);
        // The section index is taken out of loader 0's list and attached to the section indexer by
        // BaseContactListFragment.onLoadFinished, so the adapter needs no index data of its own.
        return adapter;
    }

    protected final String getSelectType() {
        return selectType;
    }

    @Override
    protected final ContactListAdapter createSearchAdapter() {
        // Search results use SelectClassAdapter, which skips rebinding rows whose viewType is 0.
        return new SelectClassAdapter(this, getActivity(), this);
    }

    /**
     * 更新是否全选状态
     */
    protected void updateSelectAllState() {
        // Select-all is true only when the per-class selections hold every class member.
        if (allIds == null || allIds.isEmpty()) {
            // With no members loaded there is nothing to be fully selected.
            selectAll = false;
            return;
        }
        if (selectedByClass == null || selectedByClass.isEmpty()) {
            selectAll = false;
            return;
        }
        Set<Entry<String, ArrayList<String>>> entrySet = selectedByClass.entrySet();
        Iterator<Entry<String, ArrayList<String>>> iter = entrySet.iterator();
        ArrayList<String> temp = new ArrayList<String>();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            if (entry.getValue() != null) {
                temp.addAll(entry.getValue());
            }
        }
        // Compares contents: true only when every class member appears in some per-class
        // selection. Ids picked outside classes are not considered.
        Set<String> selectedSet = new HashSet<String>(temp);
        // With classMembers null the flag stays false; an empty classMembers leaves it true once
        // the checks above pass.
        boolean all = (classMembers != null);
        if (all) {
            for (ArrayList<String> members : classMembers.values()) {
                if (members != null && !selectedSet.containsAll(members)) {
                    all = false;
                    break;
                }
            }
        }
        selectAll = all;
    }

    /**
     * 刷新选择状态
     */
    protected final void refreshSelection() {
        // selectAll is recomputed before notifyDataSetChanged, so rows rebound by the adapter read
        // the new flag.
        updateSelectAllState();
        ListAdapter adapter = getListWrapper().getAdapter();
        // The list may wrap the adapter to add headers; unwrapping reaches the BaseAdapter whose
        // notify rebinds the rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        updateOkButton();
        // After a pick made while searching, the query is cleared and the keyboard hidden; dirty
        // is not reset here.
        if (dirty) {
            getSearchBar().clearText();
            UiUtil.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * 应用全选
     */
    protected void applySelectAll() {
        // Pushes the current selectAll flag into the collections: when it is true, every class's
        // members are added to selectedIds and stored as that class's selection; when it is false,
        // those members are removed and the class entries are dropped. Callers flip selectAll
        // first, as onItemClick does.
        if (classMembers == null) {
            return;
        }
        if (selectedByClass == null) {
            selectedByClass = new HashMap<String, ArrayList<String>>();
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        Set<Entry<String, ArrayList<String>>> entrySet = classMembers.entrySet();
        Iterator<Entry<String, ArrayList<String>>> iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            String key = entry.getKey();
            ArrayList<String> values = entry.getValue();
            if (values == null || values.isEmpty()) {
                continue;
            }
            Iterator<String> iterValue = values.iterator();
            while (iterValue.hasNext()) {
                String value = iterValue.next();
                if (!selectAll) {
                    if (selectedIds.contains(value)) {
                        // Members picked one by one are removed too, because selectedIds does not
                        // record how an id was chosen.
                        selectedIds.remove(value);
                    }
                } else {
                    if (!selectedIds.contains(value)) {
                        selectedIds.add(value);
                    }
                }
            }
            if (selectAll) {
                // The same list object from classMembers is stored here, not a copy.
                selectedByClass.put(key, values);
            } else {
                if (selectedByClass.containsKey(key)) {
                    selectedByClass.remove(key);
                }
            } 
        }
    }

    protected void updateOkButton() {
        // The current user's id is not counted: selectedIds [me, a, b] labels the button with 2,
        // and a count of 0 shows the plain label.
        int count = 0;
        if (selectedIds != null) {
            count = selectedIds.size();
            if (selectedIds.contains(UserInfo.getInstance().getUserId())) {
                count -= 1;
            }
        }
        if (okButton != null) {
            if (count > 0) {
                okButton.setText(getString(R.string.ok_count, count));
            } else {
                okButton.setText(R.string.ok);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Falls back to the base class when the result is not OK or carries no data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 4001 returns from the person picker and 4005 from a class's member picker; both rebuild
        // the selection and then refresh.
        switch (requestCode) {
            case 4001:
                // The result replaces the earlier individual picks: the old ones are removed from
                // selectedIds, then the returned ids become newlySelectedIds and are merged back.
                // For example, old picks [a, b] and a return of [b, c] leave a unselected and b
                // and c selected once.
                if (newlySelectedIds == null) {
                    newlySelectedIds = new ArrayList<String>();
                }
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                Iterator<String> iter = newlySelectedIds.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (selectedIds.contains(key)) {
                        selectedIds.remove(key);
                    }
                }
                newlySelectedIds.clear();

                String[] ids = data.getStringArrayExtra("selected_ids_out");
                if (ids == null || ids.length < 0) {
                    refreshSelection();
                    break;
                }
                ArrayList<String> list = new ArrayList<String>();
                Collections.addAll(list, ids);
                // An empty returned array leaves the previous picks removed.
                if (!list.isEmpty()) {
                    // The returned list becomes newlySelectedIds, which the -10005 row counts.
                    newlySelectedIds = list;
                    Iterator<String> i = newlySelectedIds.iterator();
                    while (i.hasNext()) {
                        String t = i.next();
                        if (!selectedIds.contains(t)) {
                            selectedIds.add(t);
                        }
                    }
                }
                refreshSelection();
                break;

            case 4005:
                // The edited class comes back in contact_id; all its members leave selectedIds and
                // its entry is removed, then the returned ids become its new selection. For
                // example, class members [a, b, c], an old pick [a] and a return of [b] leave only
                // b selected for that class.
                String classId = data.getStringExtra("contact_id");
                if (classMembers != null && classMembers.containsKey(classId) && selectedIds != null) {
                    ArrayList<String> removeList = classMembers.get(classId);
                    if (removeList != null && !removeList.isEmpty()) {
                        Iterator<String> iterRemove = removeList.iterator();
                        while (iterRemove.hasNext()) {
                            String removeItem = iterRemove.next();
                            if (selectedIds.contains(removeItem)) {
                                selectedIds.remove(removeItem);
                            }
                        }
                    }
                    if (selectedByClass != null) {
                        selectedByClass.remove(classId);
                    }
                }

                String[] classIds = data.getStringArrayExtra("selected_ids_out");
                if (classIds == null || classIds.length < 0) {
                    refreshSelection();
                    break;
                }
                ArrayList<String> addList = new ArrayList<String>();
                Collections.addAll(addList, classIds);
                // An empty return leaves the class unselected.
                if (!addList.isEmpty()) {
                    if (selectedByClass == null) {
                        selectedByClass = new HashMap<String, ArrayList<String>>();
                    }
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<String>();
                    }
                    selectedByClass.put(classId, addList);
                    // These ids are appended without a contains check, unlike the merge in the
                    // 4001 branch.
                    selectedIds.addAll(addList);
                }
                refreshSelection();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both title buttons and the select-in buttons that the adapters place on class
        // rows.
        switch (v.getId()) {
            case R.id.title_left_btn:
                if (searchBar != null) {
                    UiUtil.hideSoftInput(getActivity(), searchBar.getWindowToken());
                }
                getActivity().onBackPressed();
                break;

            case R.id.title_right_btn:
                UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                // With an empty selection the screen just closes and returns no result.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    getActivity().onBackPressed();
                } else {
                    submitSelection();
                }
                break;

            case R.id.select_in:
                // The adapters store the row's Contact in the button tag; a null tag returns
                // before super.onClick.
                Contact tag = (Contact) v.getTag();
                if (tag == null) {
                    return;
                }
                String key = tag.getContactId();
                ArrayList<String> selectedList = null;
                if (selectedByClass != null && selectedByClass.containsKey(key)) {
                    selectedList = selectedByClass.get(key);
                }
                String[] list = null;
                String[] selected = null;
                // The class's current picks are sent both as the list and as the preselected ids;
                // with none, both stay null.
                if (selectedList != null && !selectedList.isEmpty()) {
                    list = selectedList.toArray(new String[selectedList.size()]);
                    selected = selectedList.toArray(new String[selectedList.size()]);
                }
                startActivityForResult(SelectClassParent.createIntent
                        (getActivity(), tag.getContactId(), tag.getName(), list, selected), 4005);
                break;

            default:
                break;
        }

        // Runs after every case except the null-tag return.
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-empty incoming array seeds selectedIds; otherwise it stays null until a tap
        // or a picker result creates it.
        Bundle args = getArguments();
        if (args != null) {
            selectedIdsIn = args.getStringArray("selected_ids_in");
            if (selectedIdsIn != null && selectedIdsIn.length > 0) {
                ArrayList<String> selectedIdsTemp = new ArrayList<String>();
                Collections.addAll(selectedIdsTemp, selectedIdsIn);
                selectedIds = selectedIdsTemp;
            }

            selectType = args.getString("select_type");
        }
    }

    @Override
    public void onDestroyView() {
        // The collections are emptied rather than nulled; an empty classMembers makes the next
        // onLoadFinished rebuild it.
        super.onDestroyView();
        if (classMembers != null) {
            classMembers.clear();
        }
        if (selectedByClass != null) {
            selectedByClass.clear();
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (newlySelectedIds != null) {
            newlySelectedIds.clear();
        }
    }

    /**
     * Routes taps: the select-all row toggles and applies selectAll, the -10005 row opens the
     * person picker with the current individual picks, type 11 rows open the member picker for
     * their class, and type 1 rows toggle their id. Only the select-all row and type 1 rows
     * refresh at once; the others refresh when their picker returns.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent instanceof ListView && ((parent.getCount() - ((ListView) parent).getHeaderViewsCount()) < 0)) {
            return;
        }

        Object object = parent.getItemAtPosition(position);
        if (!(object instanceof Contact)) {
            return;
        }

        Contact c = (Contact) object;
        // Any other special row is ignored after this check.
        if (object instanceof SpecialListItem) {
            if (-10006 == c.getType()) {
                // The flag is flipped first because applySelectAll reads it to choose between
                // adding and removing.
                selectAll = !selectAll;
                applySelectAll();
                refreshSelection();
                return;
            }

            if (-10005 == c.getType()) {
                String[] selectedIds2 = null;
                if (newlySelectedIds != null) {
                    selectedIds2 = newlySelectedIds.toArray(new String[newlySelectedIds.size()]);
                }
                startActivityForResult(SelectPersonList.createIntent
                        (getActivity(), selectedIds2, getString(R.string.contact_list_item_school_teacher_title)), 4001);
            }
            return;
        }

        // A type 11 tap does the same as its select-in button, then returns at the type 1 check
        // below without refreshing.
        if (11 == c.getType()) {
            String key = c.getContactId();
            ArrayList<String> selectedList = null;
            if (selectedByClass != null && selectedByClass.containsKey(key)) {
                selectedList = selectedByClass.get(key);
            }
            String[] list = null;
            String[] selected = null;
            if (selectedList != null && !selectedList.isEmpty()) {
                list = selectedList.toArray(new String[selectedList.size()]);
                selected = selectedList.toArray(new String[selectedList.size()]);
            }
            startActivityForResult(SelectClassParent.createIntent
                    (getActivity(), c.getContactId(), c.getName(), list, selected), 4005);
        }

        if (1 == c.getType()) {
            String key = c.getContactId();
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            if (selectedIds.contains(key)) {
                selectedIds.remove(key);
            } else {
                selectedIds.add(key);
            }
        } else {
            return;
        }
        refreshSelection();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Class data is built only for select_class and a non-empty list; classMembers is computed
        // only when it is null or empty, so later loads reuse it.
        if (data != null && "select_class".equals(selectType)) {
            List<?> list = (List<?>) data;
            if (!list.isEmpty()) {
                // Membership comes from two lookups: the value ids of the first map are used as
                // keys into the second, and the contact lists found are concatenated under the
                // first map's key. For example, K to [g1, g2] with g1 to [a, b] and g2 to [c]
                // gives K to [a, b, c]; ids missing from the second map add nothing.
                if (classMembers == null|| classMembers.isEmpty()) {
                    HashMap<String, ArrayList<String>> classMembers2 = 
                        Contact.mapOrgToContacts(getActivity(), UserInfo.getInstance().getUserId(), String.valueOf(12), String.valueOf(11));
                    HashMap<String, ArrayList<String>> group = 
                        Contact.mapOrgToContacts(getActivity(), UserInfo.getInstance().getUserId(), String.valueOf(13), String.valueOf(12));
                    if (classMembers2 != null && !classMembers2.isEmpty() && group != null && !group.isEmpty()) {
                        HashMap<String, ArrayList<String>> temp = new HashMap<String, ArrayList<String>>();
                        for (Map.Entry<String, ArrayList<String>> entry : classMembers2.entrySet()) {
                            String key = entry.getKey();
                            ArrayList<String> values = entry.getValue();

                            // Keys with no values get no entry, so their class rows show a total
                            // of 0.
                            if (values == null || values.isEmpty()) {
                                continue;
                            }
                            if (!temp.containsKey(key)) {
                                temp.put(key, new ArrayList<String>());
                            }
                            ArrayList<String> members = temp.get(key);
                            Iterator<String> iterValue = values.iterator();
                            while (iterValue.hasNext()) {
                                String value = iterValue.next();
                                ArrayList<String> contacts = group.get(value);
                                if (contacts == null || contacts.isEmpty()) {
                                    continue;
                                }
                                members.addAll(contacts);
                            }
                        }
                        // The source maps are emptied after the merge; classMembers keeps only the
                        // new lists built in temp.
                        classMembers2.clear();
                        group.clear();
                        classMembers = temp;
                    } else {
                        // If either map is missing or empty, classMembers ends up as the empty map
                        // created below, so class rows show 0 totals.
                        classMembers = null;
                    }
                }
                if (classMembers == null) {
                    classMembers = new HashMap<String, ArrayList<String>>();
                }
                Iterator<?> iterContact = list.iterator();
                while (iterContact.hasNext()) {
                    Object object = iterContact.next();
                    // Special rows are skipped, so virtual entries never enter allIds.
                    if (!(object instanceof Contact) || object instanceof SpecialListItem) {
                        continue;
                    }
                    Contact c = (Contact) object;
                    if (11 == c.getType()) {
                        String key = c.getContactId();
                        // get returns null for a class with no mapping, and addClassMembers then
                        // returns at once.
                        addClassMembers(classMembers.get(key), key);
                    } else if (1 == c.getType()) {
                        if (allIds == null) {
                            allIds = new ArrayList<String>();
                        }
                        if (!allIds.contains(c.getContactId())) {
                            allIds.add(c.getContactId());
                        }
                    }
                }
            }
        }

        // These run on every load, even with null data or another select type, and before
        // super.onLoadFinished.
        rebuildNewlySelected();
        updateSelectAllState();
        super.onLoadFinished(loader, data);

        updateOkButton();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        UiUtils.setTextViewRes(v, R.string.select_contact_title);
        // The title's right button serves as the OK button; keeping it lets updateOkButton relabel
        // it, here already counting ids passed in the arguments.
        okButton = UiUtils.setTitleRightButton(v, this);

        updateOkButton();
    }
}
