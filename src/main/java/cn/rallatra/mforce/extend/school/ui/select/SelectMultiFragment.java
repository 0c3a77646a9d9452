/*
 * Multi-select contact screen that keeps four id lists and returns the final selection to its
 * host. selectedIds is what gets returned, and checkedIds marks loaded people shown as checked.
 * allIds holds every loaded person id of types 2 and 11, and pickedIds holds ids chosen in the
 * organization picker. onCreate seeds selectedIds from the arguments, and onLoadFinished rebuilds
 * allIds and checkedIds and moves unchecked selected ids into pickedIds. Taps and picker results
 * then edit the lists, and refreshList pushes the new state to the adapters, which read these
 * fields directly.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.ui.SelectMultiClass;
import cn.rallatra.mforce.extend.school.ui.SelectMultiOrg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.SpecialListItem;
import cn.rallatra.mforce.ui.fragment.ContactListAdapter;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectMultiFragment extends BaseContactListFragment {
    /**
     * Ids returned by the organization picker, plus selected ids not checked in the loaded list;
     * its size drives the count on the -10005 row.
     */
    ArrayList<String> pickedIds;
    /**
     * Ids of loaded people shown checked; each toggle updates it together with selectedIds.
     */
    ArrayList<String> checkedIds;
    /**
     * The selection handed back by submitSelection. It stays null until the arguments seed it or a
     * tap creates it.
     */
    protected ArrayList<String> selectedIds;
    /**
     * Every person id of types 2 and 11 seen in loaded data, without repeats; the select-all row
     * adds or removes exactly these.
     */
    private ArrayList<String> allIds;
    private String[] initialIds;
    protected Button okButton;
    /**
     * True when checkedIds has as many entries as allIds; the adapters read it to label the
     * select-all row.
     */
    boolean allSelected;
    /**
     * Set while a search is active, so refreshList resets the search bar after a toggle.
     */
    protected boolean searching;

    public SelectMultiFragment() {
        super();
    }

    public static SelectMultiFragment newInstance(Intent data) {
        SelectMultiFragment f = new SelectMultiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("get_flags", data.getIntExtra("get_flags", 0));
        bundle.putStringArray("selected_ids_in", data.getStringArrayExtra("selected_ids_in"));
        bundle.putStringArray("filter_ids", data.getStringArrayExtra("filter_ids"));
        bundle.putString("title", data.getStringExtra("title"));
        f.setArguments(bundle);
        return f;
    }

    /**
     * Called after every selection change. It recomputes allSelected, unwraps any header wrapper
     * so notifyDataSetChanged reaches the real adapter, and refreshes the OK label.
     */
    private void refreshList() {
        updateAllSelected();
        ListAdapter adapter = getListWrapper().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        updateOkButton();

        if (searching) {
            getSearchBar().clearText();
            UiUtil.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * Moves selected ids that the loaded list does not show as checked into pickedIds, so they
     * count as organization picks. Example: selectedIds [a, b, c] with checkedIds [a] adds b and
     * c, and an empty checkedIds adds all three. Ids already picked are not added twice.
     */
    private void mergePickedIds() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return;
        }

        if (pickedIds == null) {
            pickedIds = new ArrayList<String>();
        }

        if (checkedIds == null || checkedIds.isEmpty()) {
            for (String id : selectedIds) {
                if (!pickedIds.contains(id)) {
                    pickedIds.add(id);
                }
            }
            return;
        }

        for (String id : selectedIds) {
            boolean exists = checkedIds.contains(id);
            if (exists) {
                continue;
            }

            exists = pickedIds.contains(id);

            if (exists) {
                continue;
            }
            pickedIds.add(id);
        }
    }

    /**
     * Compares counts, not contents. Example: three checked of three loaded gives true; no loaded
     * ids or nothing checked gives false.
     */
    private void updateAllSelected() {
        if (allIds == null || allIds.isEmpty()) {
            allSelected = false;
            return;
        }

        if (checkedIds == null || checkedIds.isEmpty()) {
            allSelected = false;
            return;
        }

        allSelected = checkedIds.size() == allIds.size();
    }


    private void updateOkButton() {
        // Example: two selected ids label the button with ok_count and 2, and none restores the
        // plain ok text. okButton is null until onViewCreated, so earlier calls leave the label
        // alone.
        int selectedCount = selectedIds != null ? selectedIds.size() : 0;
        if (okButton != null) {
            if (selectedCount > 0) {
                okButton.setText(getString(R.string.ok_count, selectedCount));
            } else {
                okButton.setText(R.string.ok);
            }
        }
    }

    /**
     * Expects selectedIds to be non-null; onClick checks this before calling. In a dual panel the
     * result is popped back; otherwise it reaches the hosting activity only when that is a
     * SelectMultiClass.
     */
    protected void submitSelection() {
        String[] selected = selectedIds.toArray(new String[selectedIds.size()]);
        if (isInDualPanel()) {
            popWithResult(SelectMultiClass.buildResult(selected));
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SelectMultiClass) {
                ((SelectMultiClass) activity).returnResult(selected);
            }
        }
    }

    @Override
    public final void onSearchTextChanged(String str) {
        super.onSearchTextChanged(str);
        searching = true;
    }

    @Override
    public final void restoreList() {
        super.restoreList();
        searching = false;
    }

    /**
     * Search and normal modes use different adapters, and both bind from this fragment's fields.
     */
    @Override
    protected final ContactListAdapter createSearchAdapter() {
        return new SelectMultiListAdapter(this, getActivity());
    }

    @Override
    protected final ContactListAdapter createAdapter() {
        return new SelectAllListAdapter(this, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Picker result for request 4001. The previous picks are removed from selectedIds and
            // cleared, then the returned ids become pickedIds and are added to selectedIds.
            // Example: picks [x, y] and selected [a, x, y], with the picker returning [y, z], give
            // selected [a, y, z] and picks [y, z]. An empty or missing result leaves all previous
            // picks deselected.
            case 4001: {
                if (pickedIds == null) {
                    pickedIds = new ArrayList<String>();
                }

                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }

                for (String id : pickedIds) {
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id);
                    }
                }
                pickedIds.clear();
                if (data == null) {
                    refreshList();
                    break;
                }

                String[] ids = data.getStringArrayExtra("selected_ids_out");
                if (ids == null || ids.length <= 0) {
                    refreshList();
                    break;
                }

                // The returned array is copied into a growable list because later picker results
                // and mergePickedIds edit pickedIds in place.
                List<String> columnList = new ArrayList<String>();
                Collections.addAll(columnList, ids);
                if (columnList.isEmpty()) {
                    refreshList();
                    break;
                }
                pickedIds = (ArrayList<String>) columnList;

                for (String id : pickedIds) {
                    if (!selectedIds.contains(id)) {
                        selectedIds.add(id);
                    }
                }
                refreshList();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left button hides the keyboard before going back. The right button submits, or goes
        // back when selectedIds was never created. super.onClick runs for every click afterward.
        switch (v.getId()) {
            case R.id.title_left_btn: {
                if (searchBar != null) {
                    UiUtil.hideSoftInput(getActivity(), searchBar.getWindowToken());
                }
                getActivity().onBackPressed();
                break;
            }
            case R.id.title_right_btn: {
                UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                if (selectedIds != null) {
                    submitSelection();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            }
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // With no selected_ids_in, or an empty one, selectedIds stays null. The ids go into a
        // growable list so later toggles can add and remove.
        initialIds = args.getStringArray("selected_ids_in");

        if (initialIds != null && initialIds.length > 0) {
            List<String> columnList = new ArrayList<String>();
            Collections.addAll(columnList, initialIds);
            selectedIds = (ArrayList<String>) columnList;
        }
    }

    @Override
    public void onDestroyView() {
        // The lists are emptied but kept, so a rebuilt view starts with no selection, no picks and
        // no loaded ids.
        super.onDestroyView();
        if (selectedIds != null) {
            selectedIds.clear();
        }

        if (checkedIds != null) {
            checkedIds.clear();
        }

        if (allIds != null) {
            allIds.clear();
        }

        if (pickedIds != null) {
            pickedIds.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            int i = parent.getCount() - list.getHeaderViewsCount();
            if (i < 0) {
                return;
            }
        }

        Object o = parent.getItemAtPosition(position);
        if (o instanceof Contact) {
            Contact entry = (Contact) o;
            if (o instanceof SpecialListItem) {
                int t = entry.getType();

                // -10006 is the "select all" row
                if (-10006 == t) {
                    // Select-all flips the flag, then adds or removes every loaded id in
                    // selectedIds, leaving other selected ids alone. Example: allIds [a, b] and
                    // selectedIds [x] give [x, a, b] with checkedIds [a, b]; tapping again gives
                    // [x] and an empty checkedIds. With no loaded ids only the flag changes, and
                    // refreshList then resets it to false.
                    allSelected = !allSelected;
                    if (allIds != null) {
                        if (selectedIds == null) {
                            selectedIds = new ArrayList<String>();
                        }

                        if (null == checkedIds) {
                            checkedIds = new ArrayList<String>();
                        }

                        for (String current : allIds) {
                            if (allSelected) {
                                if (!selectedIds.contains(current)) {
                                    selectedIds.add(current);
                                }
                            } else {
                                if (selectedIds.contains(current)) {
                                    selectedIds.remove(current);
                                }
                            }
                        }

                        if (allSelected) {
                            checkedIds.clear();
                            checkedIds.addAll(allIds);
                        } else {
                            checkedIds.clear();
                        }
                    }
                    refreshList();
                } else if (-10005 == t) {
                    // -10005 opens the organization picker
                    String[] pick = null;
                    // Current picks go to the picker as preselected ids, or null when there are
                    // none. The answer comes back through onActivityResult with the same request
                    // code, 4001.
                    if (pickedIds != null && !pickedIds.isEmpty()) {
                        pick = pickedIds.toArray(new String[pickedIds.size()]);
                    }
                    Intent intent = SelectMultiOrg.createIntent(getActivity(), pick, getString(R.string.contact_list_item_school_teacher_title));
                    startActivityForResult(intent, 4001);
                }
            } else {
                // Only types 11 and 2 toggle. A tap moves the id into or out of checkedIds and
                // selectedIds together, and other row types do nothing here.
                int t = entry.getType();
                if (11 == t
                        || 2 == t) {
                    String contactId = entry.getContactId();
                    boolean isChecked = false;
                    if (null == checkedIds) {
                        checkedIds = new ArrayList<String>();
                    }

                    if (selectedIds == null) {
                        selectedIds = new ArrayList<String>();
                    }

                    isChecked = checkedIds.contains(contactId);
                    if (isChecked) {
                        checkedIds.remove(contactId);
                        selectedIds.remove(contactId);
                    } else {
                        checkedIds.add(contactId);

                        if (!selectedIds.contains(contactId)) {
                            selectedIds.add(contactId);
                        }
                    }

                    refreshList();
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Non-special rows of types 11 and 2 feed allIds, and those already in selectedIds get
        // checked. This runs before mergePickedIds, so a preselected id that appears in the list
        // stays a checked row instead of becoming a pick. allSelected is computed before the base
        // class handles the data.
        if (data != null) {
            List list = (List) data;
            if (allIds == null) {
                allIds = new ArrayList<String>();
            }

            if (null == checkedIds) {
                checkedIds = new ArrayList<String>();
            }

            for (Object current : list) {
                if (current instanceof Contact) {
                    if (current instanceof SpecialListItem) {
                        continue;
                    }
                    Contact bean = (Contact) current;
                    int t = bean.getType();
                    if (11 == t
                            || 2 == t) {
                        String contactId = bean.getContactId();
                        if (!allIds.contains(contactId)) {
                            allIds.add(contactId);
                        }
                        if (selectedIds != null && !selectedIds.isEmpty()) {
                            boolean checked = selectedIds.contains(contactId);
                            if (checked && !checkedIds.contains(contactId)) {
                                checkedIds.add(contactId);
                            }
                        }
                    }
                }
            }
        }

        mergePickedIds();
        updateAllSelected();
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-empty title argument is used; otherwise interim_group_title is shown.
        // updateOkButton runs once the button exists, so a preselected count shows at once.
        String title = null;
        Bundle args = getArguments();
        if (args != null && args.containsKey("title")) {
            title = args.getString("title");
        }
        if (StringUtil.isEmpty(title)) {
            title = getString(R.string.interim_group_title);
        }
        UiUtils.setTitleTextOf(view, title);
        okButton = UiUtils.setTitleRightButton(view, this);
        updateOkButton();
    }
}
