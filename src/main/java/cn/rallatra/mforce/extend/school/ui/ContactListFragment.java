/*
 * Runs a multi-select contact picker. The arguments carry an id, a title and optional preselected
 * and filter_ids arrays. Row taps toggle ids in selectedIds, and the title's right button hands
 * the selection back to a target fragment or to a SelectClassParent activity. A select-all header
 * sits above the main list and is removed while search text is active, when ContactCardAdapter
 * serves the results. Loader results fill allIds and vipLevels, and refreshSelectionState then
 * updates the OK count and the header check.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.ui.select.ContactSwitchFragment;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.fragment.ContactListAdapter;
import cn.rallatra.mforce.ui.fragment.ListAccessor;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ContactListFragment extends ContactSwitchFragment {
    /**
     * Ids of picked contacts in pick order. It stays null until the first pick unless non-empty
     * preselected ids were passed in, and the adapters and SelectAllClickListener use it directly.
     */
    ArrayList<String> selectedIds;
    private String[] initialSelectedIds;
    /**
     * Rewritten by refreshSelectionState from a membership check, and flipped by
     * SelectAllClickListener.
     */
    boolean allSelected;
    /**
     * Unique ids of each type 13 contact seen in loader results; it only grows, across reloads
     * too, and select-all adds exactly these ids.
     */
    ArrayList<String> allIds;
    TextView selectAllText;
    CheckBox selectAllCheck;
    private View selectAllView;
    private Button okButton;
    /**
     * True while search text is active; openItem uses it to clear the search after a pick.
     */
    private boolean resumed;

    /**
     * Arrays are stored only when non-null, so a missing key later reads back from the Bundle as
     * null rather than as an empty array.
     */
    public static ContactListFragment newInstance(String eventId, String title, String[] selectedIds, String[] filterIds) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putString("contact_id", eventId);
        args.putString("contact_name", title);
        if (selectedIds != null) {
            args.putStringArray("selected_ids_in", selectedIds);
        }
        if (filterIds != null) {
            args.putStringArray("filter_ids", filterIds);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.contact_list;
    }

    @Override
    protected final boolean showStatusHeader() {
        return false;
    }

    @Override
    protected final void bindTabButtons(View rootView) {
        // Falls back to the contact_list_title string when no name was passed.
        UiUtils.setTitleText(getActivity(), !StringUtil.isEmpty(getContactName()) ? getContactName() : getString(R.string.contact_list_title));
        okButton = UiUtils.setTitleRightButton(rootView, this);
        // Runs once the OK button exists, so its label already counts any preselected ids.
        refreshSelectionState();
    }

    @Override
    public final void onSearchTextChanged(String key) {
        super.onSearchTextChanged(key);
        // Removed here and re-added in restoreList, so the header appears only over the main list.
        getListWrapper().removeHeaderView(selectAllView);
        resumed = true;
    }

    @Override
    public final void restoreList() {
        super.restoreList();
        getListWrapper().appendHeaderView(selectAllView);
        resumed = false;
    }

    @Override
    protected final boolean isCardListEnabled() {
        return false;
    }

    @Override
    protected final ContactListAdapter createAdapter() {
        // Fully qualified because the imported ContactListAdapter from the base package shadows
        // this package's class of the same name.
        return new cn.rallatra.mforce.extend.school.ui.ContactListAdapter(this, getActivity(), this);
    }

    @Override
    protected final ContactListAdapter createSearchAdapter() {
        return new ContactCardAdapter(this, getActivity(), this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                if (getSearchInput() != null) {
                    UiUtil.hideSoftInput(getActivity(), getSearchInput().getWindowToken());
                }
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                String[] ids = null;
                // An empty selection is returned as a null array, not a zero-length one.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    ids = selectedIds.toArray(new String[selectedIds.size()]);
                }
                // With a target fragment the result goes through finishWithResult; otherwise only
                // a SelectClassParent activity receives it, and any other host gets nothing.
                if (getTargetFragment() != null) {
                    finishWithResult(SelectClassParent.buildResult(ids, getContactId()));
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SelectClassParent) {
                        ((SelectClassParent) activity).returnResult(ids, getContactId());
                    }
                }
                break;
        }
    }

    @Override
    protected final void openItem(Contact entry) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        String id = entry.getContactId();
        // Tapping toggles the id: with [a, b] selected, tapping b leaves [a], and tapping c gives
        // [a, b, c].
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        refreshOpenedCountText();

        // A pick made from search results resets the search view
        if (resumed) {
            getSearchBar().clearText();
            UiUtil.hideSoftInput(getActivity(), getView());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialSelectedIds = args.getStringArray("selected_ids_in");
            // Only a non-empty preselection creates the list; an empty array leaves selectedIds
            // null, which every reader treats as nothing selected.
            if (initialSelectedIds != null && initialSelectedIds.length > 0) {
                ArrayList<String> list = new ArrayList<String>();
                Collections.addAll(list, initialSelectedIds);
                selectedIds = list;
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListAccessor holder = getListWrapper();
        selectAllView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_list_select_all, holder.getListView(), false);
        selectAllText = (TextView) selectAllView.findViewById(R.id.name);
        selectAllText.setText(R.string.select_all);
        selectAllCheck = (CheckBox) selectAllView.findViewById(R.id.check);
        selectAllCheck.setVisibility(View.VISIBLE);
        SelectAllClickListener listener = new SelectAllClickListener(this);
        selectAllView.setOnClickListener(listener);
        holder.addHeaderView(selectAllView, false);
    }

    final void refreshOpenedCountText() {
        // Header views wrap the list adapter in a HeaderViewListAdapter, so it is unwrapped first;
        // otherwise no BaseAdapter is found and the rows keep stale check boxes.
        ListAdapter la = getListWrapper().getAdapter();
        if (la instanceof HeaderViewListAdapter) {
            la = ((HeaderViewListAdapter) la).getWrappedAdapter();
        }
        if (la instanceof BaseAdapter) {
            ((BaseAdapter) la).notifyDataSetChanged();
        }
        refreshSelectionState();
    }

    private void refreshSelectionState() {
        // Three selected ids give the ok_count string formatted with 3, while zero or a null list
        // shows the plain ok string.
        int count = selectedIds != null ? selectedIds.size() : 0;
        // okButton is null until bindTabButtons has run, so earlier calls only touch the header.
        if (okButton != null) {
            if (count > 0) {
                okButton.setText(getString(R.string.ok_count, count));
            } else {
                okButton.setText(R.string.ok);
            }
        }

        // The header shows "unselect all" only when every known id is selected. With no known
        // ids the header is left as it was.
        if (allIds != null && !allIds.isEmpty() && selectedIds != null) {
            allSelected = selectedIds.containsAll(allIds);
            if (allSelected) {
                selectAllText.setText(R.string.unselect_all);
            } else {
                selectAllText.setText(R.string.select_all);
            }
            selectAllCheck.setChecked(allSelected);
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            // Loader 4 delivers the contact id to VIP level map read by the adapters; the list is
            // redrawn so the badges appear.
            case 4:
                vipLevels = (HashMap) data;
                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
                break;
            default:
                // Any other loader's data is treated as a contact list: the base class handles it
                // first, then type 13 ids are collected for select-all.
                super.onLoadFinished(loader, data);
                if (data != null) {
                    List<Contact> list = (List<Contact>) data;
                    if (!list.isEmpty()) {
                        for (Object obj : list) {
                            if (obj instanceof Contact) {
                                Contact c = (Contact) obj;
                                if (c != null && 13 == c.getType()) {
                                    if (allIds == null) {
                                        allIds = new ArrayList<String>();
                                    }
                                    // An id seen in several entries or reloads is stored once, so
                                    // containsAll compares against distinct ids.
                                    if (!allIds.contains(c.getContactId())) {
                                        allIds.add(c.getContactId());
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Runs after every loader, so a newly seen type 13 contact unchecks a header that had been
        // all-selected.
        refreshSelectionState();
    }
}
