/*
 * Multi-choice picker over organizations and their members, using the selectedIds, allIds and
 * selectAll fields inherited from SelectClassFragment2. When the loader delivers rows for the
 * "select_org" type, groupMembers is filled once with each organization's member ids. Each
 * organization row then merges its members into allIds and records the picked ones in
 * selectedMembers. Tapping an organization row toggles all its members, tapping a person toggles
 * one id, and the select_in button opens SelectOrgPerson to edit one organization's picks,
 * answered under request 4006. After each change, rebuildNewlySelected recomputes selectedMembers
 * before refreshSelection, and the title's right button submits the picked ids.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.extend.school.ui.SelectPersonList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.loader.SpecialListItem;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectOrgFragment extends SelectClassFragment2
{
    /**
     * Maps an organization id to the ids of all its members, as loaded in onLoadFinished or
     * fetched on a row click; onDestroyView clears it so the next load fetches it again.
     */
    private HashMap<String, ArrayList<String>> groupMembers;
    /**
     * Maps an organization id to the members of it that are in selectedIds; after a rebuild, an
     * organization with no picked member has no entry, and isClassSelected tests for exactly that.
     */
    private HashMap<String, ArrayList<String>> selectedMembers;

    /**
     * Clears selectedMembers and recomputes it by running addClassMembers for every non-empty
     * member list in groupMembers; with groupMembers null nothing changes, not even the old
     * entries.
     */
    private void rebuildNewlySelected() {
        if (groupMembers != null) {
            if (selectedMembers == null) {
                selectedMembers = new HashMap<>();
            }
            selectedMembers.clear();

            ArrayList<String> items;
            for (Map.Entry<String, ArrayList<String>> entry : groupMembers.entrySet()) {
                String classId = entry.getKey();
                items = entry.getValue();
                if (items != null && !items.isEmpty()) {
                    addClassMembers(items, classId);
                }
            }
        }
    }

    /**
     * Adds each member to allIds once, then appends every member that is also in selectedIds to
     * that organization's list in selectedMembers, creating the list only on the first hit.
     * Example: members [a, b, c] with selectedIds [b, x] add a, b and c to allIds and give the
     * organization the list [b]; with selectedIds empty, no entry is made.
     */
    private void addClassMembers(ArrayList<String> members, String classId) {
        if (members != null && !members.isEmpty()) {
            if (allIds == null) {
                allIds = new ArrayList<>();
            }
            for (String id : members) {
                if (!allIds.contains(id)) {
                    allIds.add(id);
                }
            }

            if (selectedIds != null && !selectedIds.isEmpty() && members != null && !members.isEmpty()) {
                if (selectedMembers == null) {
                    selectedMembers = new HashMap<>();
                }
                for (String id : members) {
                    if (selectedIds.contains(id)) {
                        if (!selectedMembers.containsKey(classId)) {
                            selectedMembers.put(classId, new ArrayList<String>());
                        }
                        ArrayList<String> items = selectedMembers.get(classId);
                        if (!items.contains(id)) {
                            items.add(id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the fragment from the extras of the launching intent.
     */
    public static SelectOrgFragment fromIntent(Intent intent) {
        SelectOrgFragment fragment = new SelectOrgFragment();
        Bundle args = new Bundle();
        args.putInt("get_flags",
                intent.getIntExtra("get_flags", 0));
        args.putStringArray("selected_ids_in",
                intent.getStringArrayExtra("selected_ids_in"));
        args.putStringArray("filter_ids",
                intent.getStringArrayExtra("filter_ids"));
        args.putString("title",
                intent.getStringExtra("title"));
        // This fixed select type is what onLoadFinished checks before it builds groupMembers.
        args.putString("select_type", "select_org");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void submitSelection() {
        // An empty selection is submitted as null rather than as an empty array.
        String[] selectedArray;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectedArray = selectedIds.toArray(new String[selectedIds.size()]);
        }
        else {
            selectedArray = null;
        }

        boolean isInDualPanel = isInDualPanel();
        // In a dual panel the result is popped back; otherwise it goes to a hosting
        // SelectPersonList, and any other host receives nothing.
        if (isInDualPanel) {
            popWithResult(SelectPersonList.buildResult(selectedArray));
        } else {
            final FragmentActivity activity = getActivity();
            if (activity instanceof SelectPersonList) {
                ((SelectPersonList)activity).returnResult(selectedArray);
            }
        }
    }

    @Override
    protected final boolean isSelected(final Contact c) {
        return selectedIds != null && selectedIds.contains(c.getContactId());
    }

    @Override
    protected final String getCountText(final String classId) {
        // Formats picked over total for one organization, each count zero when its map lacks the
        // id; e.g. selectedMembers [b] and groupMembers [a, b, c] give the values 1 and 3.
        int selectedCount = 0;
        int totalCount = 0;
        ArrayList<String> members;
        if (selectedMembers != null && selectedMembers.containsKey(classId)) {
            members = selectedMembers.get(classId);
            if (members != null) {
                selectedCount = members.size();
            }
        }
        if (groupMembers != null && groupMembers.containsKey(classId)) {
            members = groupMembers.get(classId);
            if (members != null) {
                totalCount = members.size();
            }
        }
        return getString(R.string.contact_list_select_item_count_fmt,
                selectedCount, totalCount);
    }

    @Override
    protected final boolean isClassSelected(Contact c) {
        // An organization counts as selected as soon as it has any entry in selectedMembers, so a
        // partly picked one shows as selected too.
        return selectedMembers != null && selectedMembers.containsKey(c.getContactId());
    }

    /**
     * When allIds is an empty list, containsAll is true, so select-all reads as on as soon as
     * selectedIds exists.
     */
    @Override
    protected final void updateSelectAllState() {
        // Compares contents: all selected when every id in allIds is in selectedIds, whatever
        // else was picked outside the list.
        selectAll = allIds != null && selectedIds != null &&
                selectedIds.containsAll(allIds);
    }

    /**
     * Adds or removes every member of every loaded organization according to selectAll. On select,
     * the organization's full member list is stored as its picked list; on deselect, its entry is
     * dropped. Ids outside groupMembers are left untouched when deselecting.
     */
    @Override
    protected void applySelectAll() {
        if (groupMembers != null) {
            Iterator<Map.Entry<String, ArrayList<String>>> iterator;
            if (selectedMembers == null) {
                selectedMembers = new HashMap<>();
            }
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }

            iterator = groupMembers.entrySet().iterator();
            String classId;
            ArrayList<String> members;
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iterator.next();
                classId = entry.getKey();
                members = entry.getValue();
                for (String id : members) {
                    if (selectAll) {
                        if (!selectedIds.contains(id)) {
                            selectedIds.add(id);
                        }
                    } else {
                        if (selectedIds.contains(id)) {
                            selectedIds.remove(id);
                        }
                    }
                }

                if (selectAll) {
                    if (selectedMembers.containsKey(classId)) {
                        selectedMembers.remove(classId);
                    }
                    selectedMembers.put(classId, members);
                } else {
                    if (selectedMembers.containsKey(classId)) {
                        selectedMembers.remove(classId);
                    }
                }
            }
            // Compares sizes only: if selectedIds holds fewer ids than allIds, for instance
            // because allIds has ids that no organization list contains, it is refilled with
            // allIds.
            if (selectAll && selectedIds.size() < allIds.size()) {
                selectedIds.clear();
                selectedIds.addAll(allIds);
            }
        }
    }

    @Override
    protected void updateOkButton() {
        // Example: three picked ids show the ok_count text with 3, and no picked ids show the
        // plain OK text.
        int size = selectedIds != null ? selectedIds.size() : 0;

        if (okButton != null) {
            if (size > 0) {
                okButton.setText(getString(
                        R.string.ok_count, size));
            }
            else {
                okButton.setText(R.string.ok);
            }
        }
    }

    @Override
    protected final boolean isMultiChoice() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Result of SelectOrgPerson for one organization, whose id comes back as
                // "contact_id".
                case 4006: {
                    ArrayList<String> members;
                    String classId = data.getStringExtra("contact_id");
                    // The organization's previous picks are taken out of selectedIds first, so the
                    // returned list replaces them rather than adding to them.
                    if (selectedMembers != null && selectedMembers.containsKey(classId)) {
                        members = selectedMembers.get(classId);
                        if (members != null && !members.isEmpty() && selectedIds != null) {
                            for (String id : members) {
                                if (selectedIds.contains(id)) {
                                    selectedIds.remove(id);
                                }
                            }
                        }
                    }

                    String[] memberIds = data.getStringArrayExtra("selected_ids_out");
                    // A non-empty returned list becomes the organization's picks, and
                    // rebuildNewlySelected then recomputes every entry, this one included, from
                    // groupMembers and selectedIds. An empty list removes the old picks from
                    // selectedIds without a rebuild or refresh.
                    if (memberIds != null && memberIds.length >= 0) {
                        members = new ArrayList<>();
                        Collections.addAll(members, memberIds);
                        if (!members.isEmpty()) {
                            if (selectedMembers == null) {
                                selectedMembers = new HashMap<>();
                            }

                            if (selectedIds == null) {
                                selectedIds = new ArrayList<>();
                            }
                            selectedMembers.put(classId, members);
                            selectedIds.addAll(members);

                            rebuildNewlySelected();
                            refreshSelection();
                        }
                    } else {
                        // When no array comes back, the old picks stay removed and the state is
                        // rebuilt from what is left.
                        rebuildNewlySelected();
                        refreshSelection();
                    }
                } break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                submitSelection();
            } break;

            case R.id.title_left_btn: {
                if (getSearchInput() != null) {
                    UiUtil.hideSoftInput(getActivity(), getSearchInput().getWindowToken());
                }

                getActivity().onBackPressed();
            } break;

            case R.id.select_in: {
                // The button's tag carries the organization row's Contact; with no tag, the click
                // does nothing.
                Contact info = (Contact)v.getTag();
                if (info != null) {
                    String classId = info.getContactId();
                    ArrayList<String> members = null;
                    if (selectedMembers != null && selectedMembers.containsKey(classId)) {
                        members = selectedMembers.get(classId);
                    }

                    String[] arrays = null;
                    String[] list = null;
                    // The current picks go out as both id arrays, or null for both when there are
                    // none; the result returns under request 4006.
                    if (members != null && !members.isEmpty()) {
                        list = members.toArray(new String[members.size()]);
                        arrays = members.toArray(new String[members.size()]);
                    }

                    startActivityForResult(SelectOrgPerson.createIntent(getActivity(),
                            list, arrays, info.getContactId(), info.getName(), 1,
                            null), 4006);
                }
            } break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Falls back to the default contact list title when the argument is missing or empty.
        String text = null;
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("title")) {
                text = args.getString("title");
            }
        }
        UiUtils.setTitleTextOf(view,
                StringUtil.isEmpty(text) ? getString(R.string.contact_list_title)
                : text);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the two maps are cleared and selectedIds keeps the picks, so the next
        // onLoadFinished reloads groupMembers and addClassMembers restores the per-organization
        // entries from those picks.
        if (groupMembers != null) {
            groupMembers.clear();
        }
        if (selectedMembers != null) {
            selectedMembers.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent instanceof ListView)
                || parent.getCount() - ((ListView)parent).getHeaderViewsCount() >= 0) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Contact) {
                final Contact info = (Contact)item;
                final int type = info.getType();
                if (2 == type) {
                    // an organization row toggles all of its members at once
                    ArrayList<String> members = null;
                    // Members come from the loaded map, or from
                    // ContactRelation.findParentContactIds when the organization is not in it.
                    String classId = info.getContactId();
                    if (groupMembers != null && groupMembers.containsKey(classId)) {
                        members = groupMembers.get(classId);
                    } else {
                        members = ContactRelation.findParentContactIds(
                                getActivity().getApplicationContext(),
                                new String[]{classId},
                                UserInfo.getInstance().getUserId(),
                                new int[]{1});
                        // Kept in the loaded map so that the rebuild below keeps its entry.
                        if (groupMembers != null && members != null && !members.isEmpty()) {
                            groupMembers.put(classId, members);
                        }
                    }

                    if (members != null && !members.isEmpty()) {
                        if (selectedMembers == null) {
                            selectedMembers = new HashMap<>();
                        }

                        if (selectedIds == null) {
                            selectedIds = new ArrayList<>();
                        }

                        // The toggle keys on the map entry, not on full selection. With members
                        // [a, b, c] and only b picked, a tap removes b, and the next tap adds a, b
                        // and c.
                        if (selectedMembers.containsKey(classId)) {
                            ArrayList<String> currentSelected = selectedMembers.get(classId);
                            if (currentSelected != null && !currentSelected.isEmpty()) {
                                for (String memberId : currentSelected) {
                                    if (selectedIds.contains(memberId)) {
                                        selectedIds.remove(memberId);
                                    }
                                }
                            }
                            selectedMembers.remove(classId);
                        } else {
                            selectedMembers.put(classId, members);
                            selectedIds.addAll(members);
                        }

                        rebuildNewlySelected();
                        refreshSelection();
                    }
                } else if (1 == type || 12 == type) {
                    // Person rows of type 1 or 12 toggle their single id; all other row types go
                    // to the base class.
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<>();
                    }
                    if (!selectedIds.contains(info.getContactId())) {
                        selectedIds.add(info.getContactId());
                    } else {
                        selectedIds.remove(info.getContactId());
                    }

                    rebuildNewlySelected();
                    refreshSelection();
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only non-null data for the "select_org" type is processed here, but the base class
        // always receives the data afterwards.
        if (data != null) {
            String selectType = getSelectType();
            if ("select_org".equals(selectType)) {
                List list = (List)data;
                if (!list.isEmpty()) {
                    // groupMembers is fetched only when it is absent or empty, so it is built once
                    // per view until onDestroyView clears it.
                    if (groupMembers == null || groupMembers.isEmpty()) {
                        groupMembers = ContactRelation.mapChildrenByParent(
                                getActivity(), UserInfo.getInstance().getUserId(),
                                String.valueOf(1),
                                new String[] {String.valueOf(2)}
                        );
                    }
                    ArrayList<String> members = null;
                    for (Object o : list) {
                        // Special list items are skipped even though they are Contact instances;
                        // each organization row of type 2 merges its loaded members, if any, into
                        // allIds and selectedMembers.
                        if (o instanceof Contact && !(o instanceof SpecialListItem)) {
                            Contact info = (Contact)o;
                            if (info != null) {
                                final int type = info.getType();
                                switch (type) {
                                    case 2: {
                                        String classId = info.getContactId();
                                        members = groupMembers.get(classId);
                                        if (groupMembers == null) {
                                            groupMembers = new HashMap<>();
                                        }
                                        if (selectedMembers == null) {
                                            selectedMembers = new HashMap<>();
                                        }

                                        if (members != null) {
                                            addClassMembers(members, classId);
                                        }
                                    } break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onLoadFinished(loader, data);
    }
}
