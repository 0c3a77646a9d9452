/*
 * Contact picker fragment that runs in one of two choice modes. In mode 1 the first tapped contact
 * is returned at once. In mode 2 taps toggle checkboxes, and the OK button returns the whole
 * selection. The selection lives in selectedIds, which the checkbox adapters and
 * SelectAllClickListener2 read and change through this fragment. When loader 0 finishes,
 * groupMemberMap is filled, and openItem then uses it to select or unselect a group together with
 * its members. Starting a search in mode 2 switches to mode 1 and sets pendingChange, and the next
 * openItem restores mode 2 before handling the tap.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectListFragment extends BaseContactListFragment implements View.OnClickListener {
    /**
     * Label of the select-all header. It stays null unless onViewCreated built that header.
     */
    TextView selectAllText;
    private View selectAllView;
    private View sectionView;
    /**
     * Whether the select-all header currently offers to unselect. SelectAllClickListener2 flips
     * it, and updateSelectAllState recomputes it.
     */
    boolean allSelected;
    /**
     * Ids of the chosen contacts. It may be null; every add path creates the list lazily first.
     */
    ArrayList<String> selectedIds;

    private Button okButton;
    /**
     * The raw get_flags argument. A value of 0 makes getFlags() fall back to 3.
     */
    private int getFlags;
    /**
     * In mode 1 openItem returns the tapped contact; in mode 2 it toggles it. Any other value
     * makes openItem do nothing.
     */
    private int choiceMode;
    private String[] selectedIdsIn;
    private boolean showIndex;
    /**
     * Set only in onViewCreated, from the select_type argument.
     */
    private String selectType;
    /**
     * Maps a parent contact id to its child contact ids. It is rebuilt on each load of loader 0,
     * and built on demand in the interim-group result path.
     */
    private HashMap<String, ArrayList<String>> groupMemberMap;

    /**
     * Ensures onLoadFinished computes the select-all state only on the first load of loader 0.
     */
    private boolean loadFinished;

    // Selects a group once all of its members are selected.
    private void expandSelectedGroups() {
        // Groups that are already selected are skipped, and a group with a null or empty member
        // list is never picked this way. Example: with map {g: [a, b]} and selection [a, b], g is
        // added; with selection [a], nothing changes.
        if (groupMemberMap != null && !groupMemberMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> entry : groupMemberMap.entrySet()) {
                String contactId = entry.getKey();
                ArrayList<String> members = entry.getValue();
                if (!selectedIds.contains(contactId) && members != null && !members.isEmpty()) {
                    boolean members_have_all = true;
                    for (String memberId : members) {
                        if (!selectedIds.contains(memberId)) {
                            members_have_all = false;
                            break;
                        }
                    }
                    if (members_have_all) {
                        selectedIds.add(contactId);
                    }
                }
            }
        }
    }

    public static SelectListFragment newInstance(
            int choiceMode, String[] selectedIdsIn, int getFlags, 
            String[] filterIds, boolean excludeMySelf) {
        // The exclude_my_self flag goes into the same bundle as the select arguments.
        Bundle args = new Bundle();
        putSelectArgs(args, choiceMode, selectedIdsIn, getFlags, filterIds);
        SelectListFragment fragment = new SelectListFragment();
        fragment.setArguments(args);
        args = fragment.getArguments();
        args.putBoolean("exclude_my_self", excludeMySelf);
        fragment.setArguments(args);
        return fragment;
    }

    public static SelectListFragment withTitle(SelectListFragment fragment1, String title) {
        // This has to be called before onViewCreated, which is where the title argument is read
        // and shown, and only if it is non-empty.
        Bundle arguments = fragment1.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment1.setArguments(arguments);
        }
        arguments.putString("title", title);
        return fragment1;
    }

    protected static void putSelectArgs(Bundle args, int choiceMode, String[] selectedIdsIn, int getFlags,
                                        String[] filterIds) {
        // These keys are the ones onCreate reads back, and ContactListFragment2 uses the same
        // helper. Null arrays are stored as null.
        args.putInt("choice_mode", choiceMode);
        args.putStringArray("selected_ids_in", selectedIdsIn);
        args.putInt("get_flags", getFlags);
        args.putStringArray("filter_ids", filterIds);
    }

    protected static void putSelectArgsWithParent(Bundle args, int choiceMode,
            String[] selectedIds, int getFlags, String[] filterIds,
            String parentContactId) {
        // Same as putSelectArgs, plus a parent_contact_id entry.
        putSelectArgs(args, choiceMode, selectedIds, getFlags, filterIds);
        args.putString("parent_contact_id", parentContactId);
    }

    private void deselectGroupMembers(ArrayList<String> members) {
        // Unselects every selected group that contains any of the given ids. Example: with map {g:
        // [a, b]}, selection [g, b] and ids [a], g is removed and b stays.
        if (groupMemberMap != null && !groupMemberMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> entry : groupMemberMap.entrySet()) {
                String contactId = entry.getKey();
                ArrayList<String> values = entry.getValue();
                if (selectedIds.contains(contactId) && values != null && !values.isEmpty()) {
                    for (String memberId : values) {
                        if (members.contains(memberId)) {
                            selectedIds.remove(contactId);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void selectGroupMembers(String contactId) {
        // Adds each member of the given group that is not yet selected. A group missing from the
        // map adds nothing.
        if (groupMemberMap != null && !groupMemberMap.isEmpty()) {
            ArrayList<String> members = groupMemberMap.get(contactId);
            if (members != null && !members.isEmpty()) {
                for (String memberId : members) {
                    if (!selectedIds.contains(memberId)) {
                        selectedIds.add(memberId);
                    }
                }
            }
        }
    }

    private void deselectGroup(String contactId) {
        // Removes the group's members, then unselects any other group that shares one of them.
        // Example: map {g: [a, b], h: [b, c]} with selection [h, a, b, c] after g itself was
        // removed: a and b go, h goes because it holds b, and c stays.
        if (groupMemberMap != null && !groupMemberMap.isEmpty()) {
            ArrayList<String> members = groupMemberMap.get(contactId);
            if (members != null && !members.isEmpty()) {
                for (String memberId : members) {
                    if (selectedIds.contains(memberId)) {
                        selectedIds.remove(memberId);
                    }
                }
                deselectGroupMembers(members);
            }
        }
    }

    protected final void clearSelection() {
        // Empties the list in place instead of setting it to null.
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    /**
     * Set when a search starts in mode 2. While it is set, openItem restores mode 2 and only ever
     * adds the tapped contact, never removes it.
     */
    private boolean pendingChange = false;

    public final boolean isPendingChange() {
        return pendingChange;
    }

    @Override
    protected synchronized void openItem(Contact contact) {
        // The search had switched the mode to 1. Mode 2 is put back first, and the search is
        // cleared, so the tap below is handled as a checkbox toggle.
        if (pendingChange) {
            choiceMode = 2;
            getSearchBar().clearText();
            UiUtil.hideSoftInput(getActivity(), getSearchBar().getEditText()
                    .getWindowToken());
        }
        boolean changed = false;
        switch (choiceMode) {
            default:
                break;
            case 1: {
                // Single choice: the tapped contact is the result. It is popped back through the
                // back stack or handed to SelectContactList. Any other host activity receives
                // nothing.
                if (isInBackStack()) {
                    popWithResult(SelectContactList
                            .buildResultIntent(contact.getContactId()));
                } else {
                    Activity activity = getActivity();
                    if (activity instanceof SelectContactList) {
                        ((SelectContactList) activity)
                                .finishWithResult(contact.getContactId());
                    }
                }
                break;
            }
            case 2: {
                if (contact != null) {
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<String>();
                    }

                    String contactId = contact.getContactId();
                    // Tapping a selected contact unselects it, except right after a search, when
                    // an already selected contact stays selected and nothing changes.
                    if (selectedIds.contains(contactId) && !pendingChange) {
                        selectedIds.remove(contactId);
                        changed = true;
                        if (isMultiSelect()) {
                            // Unselecting a group (types 2, 7, 11) also drops its members.
                            // Unselecting a person of type 1 or 13 drops every group that contains
                            // that person.
                            switch (contact.getType()) {
                                case 2:
                                case 7:
                                case 11:
                                    deselectGroup(contactId);
                                    break;
                                case 1:
                                case 13:
                                    ArrayList<String> members = new ArrayList<String>();
                                    members.add(contactId);
                                    deselectGroupMembers(members);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (!selectedIds.contains(contactId)) {
                        selectedIds.add(contactId);
                        changed = true;
                        if (isMultiSelect()) {
                            // Selecting a group adds its members. Selecting a person of type 1 or
                            // 13 can complete a group, which then gets selected too.
                            switch (contact.getType()) {
                                case 2:
                                case 7:
                                case 11:
                                    selectGroupMembers(contactId);
                                    break;
                                case 1:
                                case 13:
                                    expandSelectedGroups();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
                // Only a real change refreshes the rows and recomputes the select-all label and
                // the OK count.
                if (changed) {
                    ListAdapter listAdapter = getListWrapper().getAdapter();
                    if (listAdapter instanceof HeaderViewListAdapter) {
                        listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
                    }
                    if (listAdapter instanceof BaseAdapter) {
                        ((BaseAdapter) listAdapter).notifyDataSetChanged();
                    }
                    updateSelectAllState();
                }
                // Always reached when pendingChange was set, because the mode was forced to 2
                // above.
                pendingChange = false;
                break;
            }
        }
    }

    protected final void setSelectedIds(ArrayList<String> selectedIds) {
        // Replaces the list object. The adapters and the listener read it through this fragment's
        // field, so they see the new list on their next redraw.
        this.selectedIds = selectedIds;
    }

    protected final void setSelectedIdsIn(String[] selectedIdsIn) {
        this.selectedIdsIn = selectedIdsIn;
    }

    protected final void addSelectedId(String userId) {
        // Appends without a duplicate check.
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        selectedIds.add(userId);
    }

    @Override
    protected ContactListAdapter createSearchAdapter() {
        ContactListAdapter adapter = null;
        // Search results in mode 2 use the indexed checkbox adapter; every other mode keeps the
        // base adapter.
        if (choiceMode == 2) {
            ContactSelectIndexAdapter selectIndexAdapter = new ContactSelectIndexAdapter(this, getActivity());
            adapter = selectIndexAdapter;
            selectIndexAdapter.setClickable(isHeaderEnabled());
        } else {
            adapter = super.createSearchAdapter();
        }
        return adapter;
    }

    protected final void updateOkButton(int count) {
        if (okButton != null) {
            // For example, a count of 3 shows the ok_count text with 3, while 0 or a negative
            // count shows plain ok. Before onViewCreated sets the button, nothing happens.
            if (count > 0) {
                okButton.setText(getString(R.string.ok_count, Integer.valueOf(count)));
            } else {
                okButton.setText(R.string.ok);
            }
        }
    }

    public final void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * The selected ids that are not rows of the current list, which unselect-all keeps (for
     * example those picked in another list). Null when there are none.
     */
    final ArrayList<String> getRetainedIds() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return null;
        }
        // Collects the ids of every Contact row in the adapter; non-Contact items are skipped.
        ArrayList<String> shown = new ArrayList<String>();
        ContactListAdapter adapter = getAdapter();
        List<?> items = adapter != null ? adapter.getItems() : null;
        if (items != null) {
            for (Object o : items) {
                if (o instanceof Contact) {
                    shown.add(((Contact) o).getContactId());
                }
            }
        }
        ArrayList<String> retained = null;
        // Example: selection [a, x, y] with rows [a, b] gives [x, y]. A selection that is entirely
        // on screen gives null.
        for (String id : selectedIds) {
            if (!shown.contains(id)) {
                if (retained == null) {
                    retained = new ArrayList<String>();
                }
                retained.add(id);
            }
        }
        return retained;
    }

    protected final String[] getSelectedIdsIn() {
        return selectedIdsIn;
    }

    @Override
    protected ContactListAdapter createAdapter() {
        // The adapter class is fixed by the mode at creation time, so the temporary switch to mode
        // 1 during a search does not replace it.
        return choiceMode == 2 ? new ContactSelectAdapter(this, getActivity()) : super.createAdapter();
    }

    @Override
    public void onSearchTextChanged(String s) {
        // Mode 1 here only marks the search; openItem sees pendingChange and restores mode 2
        // before handling the tap, so a tapped search result is added rather than returned. The
        // select-all label is hidden while searching.
        if (choiceMode == 2) {
            pendingChange = true;
            choiceMode = 1;
        }
        if (selectAllText != null) {
            selectAllText.setVisibility(View.GONE);
        }
        super.onSearchTextChanged(s);
    }

    @Override
    public void restoreList() {
        super.restoreList();
        // Shows the select-all label again after onSearchTextChanged hid it.
        if (selectAllText != null) {
            if (selectAllText.getVisibility() != View.VISIBLE) {
                selectAllText.setVisibility(View.VISIBLE);
            }
        }
    }

    protected final int getChoiceMode() {
        return choiceMode;
    }

    /**
     * True when this picker was stacked over other content in the home screen's dual panel (the
     * host adds such screens with addToBackStack), so a result is popped back instead of finishing
     * the picker's own activity.
     */
    protected final boolean isInBackStack() {
        return isInDualPanel() && getFragmentManager() != null
                && getFragmentManager().getBackStackEntryCount() > 0;
    }

    protected final void finishWithSelection() {
        // selectedIds must be non-null here. Both callers first check that it is non-empty.
        String[] results = selectedIds
                .toArray(new String[selectedIds.size()]);
        if (isInBackStack()) {
            popWithResult(SelectContactList
                    .buildResultIntent(results));
        } else {
            Activity activity = getActivity();
            // Outside the back stack, only a SelectContactList host receives the result and
            // finishes.
            if (activity instanceof SelectContactList) {
                activity.setResult(
                        FragmentActivity.RESULT_OK,
                        SelectContactList.buildResultIntent(results));
                activity.finish();
            }
        }
    }

    protected boolean isMultiSelect() {
        // The method is overridable. Returning false stops openItem from linking groups with their
        // members and stops onLoadFinished from building the group map.
        return true;
    }

    @Override
    protected int getLoaderMode() {
        // With showIndex false the loader mode is forced to 1; otherwise the base class decides.
        // onViewCreated tests bit 1 of this value to pick the select-all background.
        int mode = showIndex ? super.getLoaderMode() : 1;
        return mode;
    }

    @Override
    protected int getFlags() {
        // onLoadFinished tests these bits to decide which group types to map.
        int flags = getFlags != 0 ? getFlags : 3;
        return flags;
    }

    protected final ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    protected final boolean isMultiChoice() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go to the base class unchanged.
        if (resultCode != FragmentActivity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 0 is the one onClick uses for R.id.list_button.
            case 0: {
                // The sub-picker returns a single contact id.
                String contactId = data.getStringExtra("selected_ids_out");
                // In the interim-group flow, the picked group is expanded into its members, which
                // are merged into the selection, and the picker finishes right away.
                if ("person_and_group_inter".equals(selectType)) {
                    if (groupMemberMap == null) {
                        // Built here only if no load has filled it yet. It uses the same "1"
                        // argument as onLoadFinished, with types 7 and 2.
                        groupMemberMap = ContactRelation.mapChildrenByParent(getActivity(),
                                UserInfo.getInstance().getUserId(), String.valueOf(1),
                                new String[] {String.valueOf(7), String.valueOf(2)});
                    }
                    if (groupMemberMap != null && groupMemberMap.containsKey(contactId)) {
                        ArrayList<String> strings = groupMemberMap.get(contactId);
                        if (strings != null && !strings.isEmpty()) {
                            if (selectedIds == null) {
                                selectedIds = new ArrayList<String>();
                                selectedIds.addAll(strings);
                            } else {
                                for (String cid : strings) {
                                    if (!selectedIds.contains(cid)) {
                                        selectedIds.add(cid);
                                    }
                                }
                            }
                        }
                    }
                    UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                    // If nothing ends up selected, the picker just goes back.
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        finishWithSelection();
                    } else {
                        getActivity().onBackPressed();
                    }
                } else {
                    // In the other flows, the picked id opens a chat. This picker is first popped
                    // off the back stack, or its activity is finished after the chat starts.
                    if (isInBackStack()) {
                        getFragmentManager().popBackStack();
                        startActivity(Chat.createIntent(getActivity(),
                                contactId));
                    } else {
                        startActivity(Chat.createIntent(getActivity(),
                                contactId));
                        getActivity().finish();
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                UiUtil.hideSoftInput(getActivity(), getSearchBar()
                        .getWindowToken());
                getActivity().onBackPressed();
                break;
            }
            // OK finishes with the selection. With nothing chosen it behaves like cancel.
            case R.id.title_right_btn: {
                UiUtil.hideSoftInput(getActivity(), getSearchBar()
                        .getWindowToken());
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    finishWithSelection();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            }
            case R.id.list_button: {
                // Both branches open a sub-picker with request code 0, whose reply is handled in
                // onActivityResult.
                if ("person_and_group_inter".equals(selectType)) {
                    String title = getString(R.string.interim_group_title);
                    if (title == null) {
                        title = "";
                    }
                    startActivityForResult(
                            SelectContactList.buildTitledNoIndexIntent(getActivity(), title),
                            0);
                } else {
                    String title = getString(R.string.select_group_chat);
                    if (title == null) {
                        title = "";
                    }
                    startActivityForResult(
                            SelectContactList.buildTitledSingleChoiceIntent(getActivity(),
                                    title),
                            0);
                }
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present, because they are read without a null check. showIndex
        // defaults to true, and the choice mode defaults to 0, a mode in which openItem does
        // nothing.
        showIndex = args.getBoolean("showIndex", true);
        choiceMode = args.getInt("choice_mode", 0);
        getFlags = args.getInt("get_flags", 0);
        selectedIdsIn = args.getStringArray("selected_ids_in");
        // Preselected ids seed a fresh list, so later edits do not write back into the argument
        // array.
        if (selectedIdsIn != null && selectedIdsIn.length > 0) {
            ArrayList<String> selectedIds = new ArrayList<String>();
            Collections.addAll(selectedIds, selectedIdsIn);
            this.selectedIds = selectedIds;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupMemberMap != null) {
            groupMemberMap.clear();
            groupMemberMap = null;
        }
    }

    private void updateSelectAllState() {
        boolean all = false;
        // With no selection, the OK button is reset, and the header, if it exists, shows
        // select_all.
        if (selectedIds == null || selectedIds.isEmpty()) {
            all = false;
            updateOkButton(0);
        } else {
            ContactListAdapter adapter = null;
            List<?> itemObjects = null;
            adapter = getAdapter();
            if (adapter != null) {
                itemObjects = adapter.getItems();
            }
            // With no rows loaded, the method returns early and leaves the header and the OK
            // button as they were.
            if (itemObjects == null || itemObjects.isEmpty()) {
                return;
            }
            all = true;
            int count = 0;
            for (Object obj : itemObjects) {
                if (obj instanceof Contact) {
                    Contact contact = (Contact) obj;
                    int type = contact.getType();
                    // Group rows (types 2, 7, 11) neither count nor block select-all; every other
                    // Contact row has to be selected. Example: rows a(1), g(2), b(0) with
                    // selection [a, g] give all false and count 1, while selection [a, b] gives
                    // all true and count 2.
                    if (type == 2 || type == 11
                            || type == 7) {
                        continue;
                    }
                    String cid = contact.getContactId();
                    if (selectedIds == null || !selectedIds.contains(cid)) {
                        all = false;
                    } else {
                        count++;
                    }
                }
            }
            updateOkButton(count);
        }
        // allSelected is synced only when the select-all header exists, so the listener's next
        // click flips from the displayed state.
        if (selectAllView != null) {
            allSelected = all;
            if (allSelected) {
                selectAllText.setText(R.string.unselect_all);
            } else {
                selectAllText.setText(R.string.select_all);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreate does not run again for a recreated view, so the new view starts with an empty
        // selection, even ids that came from selected_ids_in.
        clearSelection();
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        super.onLoadFinished(loader, data);
        // Only loader 0 is handled, and its data is treated as a list of Contact.
        switch (loader.getId()) {
            case 0: {
                List<Contact> contacts = (List<Contact>) data;
                if (isMultiSelect() && contacts != null && !contacts.isEmpty()) {
                    FragmentActivity ctx = getActivity();
                    String accountId = UserInfo.getInstance().getUserId();
                    final int flags = getFlags();
                    String[] args = new String[2];
                    int index = 0;
                    // Only group types enabled in the flags are mapped: hasBit2 adds type 2 and
                    // hasBit256 adds type 7. For example, if only hasBit2 is true, types becomes
                    // ["2"].
                    if (ListItemHelper.hasBit2(flags)) {
                        args[index] = String.valueOf(2);
                        index++;
                    }
                    if (ListItemHelper.hasBit256(flags)) {
                        args[index] = String.valueOf(7);
                        index++;
                    }
                    String[] types = new String[index];
                    System.arraycopy(args, 0, types, 0, index);
                    groupMemberMap = ContactRelation.mapChildrenByParent(ctx,
                                accountId, String.valueOf(1), types);
                    // Ids already selected when the list loads are removed from each group's
                    // member list. Later group toggles and the all-members check in
                    // expandSelectedGroups then see only the rest. Example: {g: [a, b]} with
                    // selection [a] becomes {g: [b]}.
                    if (groupMemberMap != null && !groupMemberMap.isEmpty() && selectedIds != null
                            && !selectedIds.isEmpty()) {
                        for (Map.Entry<String, ArrayList<String>> entry : groupMemberMap.entrySet()) {
                            ArrayList<String> contactIds = entry.getValue();
                            if (contactIds != null && !contactIds.isEmpty()) {
                                for (String id : selectedIds) {
                                    if (contactIds.contains(id)) {
                                        contactIds.remove(id);
                                    }
                                }
                            }
                        }
                    }
                }
                // The select-all state is computed only on the first load. Later loads leave it to
                // openItem and the listener.
                if (!loadFinished) {
                    loadFinished = true;
                    updateSelectAllState();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
        okButton = UiUtils.setTitleRightButton(view, this);
        // The OK button is shown only in mode 2.
        if (choiceMode == 2) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        Bundle args = getArguments();
        // A select_type argument adds a group-picking header instead of a select-all row; the
        // else-if means only one of the two is ever added.
        if (args != null && args.containsKey("select_type")) {
            selectType = args.getString("select_type");
            if ("person_and_group".equals(selectType) || "person_and_group_inter".equals(selectType)) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ListAccessor holderw = getListWrapper();
                View header = inflater.inflate(
                        R.layout.list_button_item_with_section_indexer,
                        holderw.getListView(), false);
                // The header text depends on the select type, and for person_and_group it also
                // depends on the app edition.
                if ("person_and_group_inter".equals(selectType)) {
                    ((TextView) header.findViewById(R.id.key)).setText(R.string.select_org_group);
                } else if (AppConfig.edition == Versions.SCHOOL) {
                    ((TextView) header.findViewById(R.id.key)).setText(R.string.select_contact_or_group_list_select_group_inc_class_parent);
                } else {
                    ((TextView) header.findViewById(R.id.key)).setText(R.string.select_contact_or_group_list_select_group);
                }
                sectionView = header.findViewById(R.id.item);
                sectionView.setBackgroundResource(R.drawable.bg_pref_item_single);
                // Clicks go to this fragment's onClick, which opens the sub-picker only for views
                // whose id is R.id.list_button.
                header.setOnClickListener(this);
                holderw.appendHeaderView(header);
            }
        } else if (args != null && args.getBoolean("can_select_all", false)) {
            ListAccessor holderw = getListWrapper();
            selectAllView = LayoutInflater.from(getActivity()).inflate(R.layout.list_select_all_item, holderw.getListView(), false);
            selectAllText = (TextView) selectAllView.findViewById(R.id.text);
            selectAllText.setText(R.string.select_all);
            // When bit 1 of the loader mode is set, the label gets the background without a
            // divider.
            if ((getLoaderMode() & 1) != 0) {
                UiUtils.setBackgroundResKeepPadding(selectAllText, R.drawable.bg_pref_item_divider_none);
            }
            selectAllView.setOnClickListener(new SelectAllClickListener2(this));
            holderw.addHeaderView(selectAllView, false);
        }
        // Starts with the plain ok label. The count appears once updateSelectAllState or a tap
        // updates it.
        updateOkButton(0);
        // The title comes from withTitle and is applied only when non-empty.
        if (args != null && args.containsKey("title")) {
            String title = args.getString("title");
            if (!StringUtil.isEmpty(title)) {
                UiUtils.setTitleTextOf(view, title);
            }
        }
    }
}
