/*
 * Contact picker built on SelectClassFragment that runs in two modes. Without showChildren it uses
 * the base list and selection unchanged. With showChildren it loads a map from each contact id to
 * its member ids and keeps selectedChildren, the per-contact subset of selectedContactIds, in step
 * with that map. Tapping a row opens SelectOrgPerson for that contact under request code 4006, its
 * result updates both collections, and the title-bar button returns selectedContactIds as
 * "selected_ids_out". Row labels and check boxes are derived from the two maps, so each change is
 * followed by a rebuild and an adapter refresh.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.fragment.SelectListAdapter;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Selects contacts; when children are shown, the members of each listed contact can be picked.
 */
public final class ContactSelectFragment
        extends SelectClassFragment {

    /**
     * Read from the "text" argument and used as the contact filter unless showAll is set.
     */
    private String headerText;

    /**
     * When true, findContactsOf gets a null filter instead of headerText.
     */
    private boolean showAll;

    /**
     * Turns on member selection: the custom adapter, no list choice mode, count labels and the
     * SelectOrgPerson flow.
     */
    private boolean showChildren;

    /**
     * Flat list of every selected member id; it starts as the caller's "selected_ids_in" list and
     * is returned as "selected_ids_out".
     */
    protected ArrayList<String> selectedContactIds;
    /**
     * Package-visible so ContactListAdapter can read it; maps a contact id to the selected member
     * ids of that contact.
     */
    HashMap<String, ArrayList<String>> selectedChildren;

    /**
     * Maps each contact id to all of its member ids; loaded in loadClasses only when absent or
     * empty, and reused after that.
     */
    private HashMap<String, ArrayList<String>> childrenMap;

    /**
     * Created lazily and reused, so the same instance that the list shows receives
     * notifyDataSetChanged after each selection result.
     */
    private ContactListAdapter adapter2;

    /**
     * "selected_ids_in" is stored only for a non-empty list, so onCreate leaves selectedContactIds null
     * when nothing was selected before.
     */
    public static ContactSelectFragment newInstance(String selectedId, String selectType,
                                                    String headerText, boolean showAll, boolean showChildren, ArrayList<String> selectedIds3) {
        Bundle args = new Bundle();
        args.putString("selected_id", selectedId);
        args.putString("select_type", selectType);
        args.putString("text", headerText);
        args.putBoolean("showAll", showAll);
        args.putBoolean("showChildren", showChildren);
        if (selectedIds3 != null && !selectedIds3.isEmpty()) {
            args.putStringArrayList("selected_ids_in", selectedIds3);
        }
        ContactSelectFragment fragment = new ContactSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Records under contactId each child that also appears in selectedContactIds, skipping duplicates.
     * An entry is created only on a first match, so a key in selectedChildren always maps to a
     * non-empty list.
     */
    private void addSelectedChildren(ArrayList<String> children, String contactId) {
        // Remember who is selected before
        if (selectedContactIds != null && !selectedContactIds.isEmpty()
                && children != null && !children.isEmpty()) {
            if (selectedChildren == null) {
                selectedChildren = new HashMap<String, ArrayList<String>>();
            }

            // Example: children [a, b, c] with selectedContactIds [b, x] records only b under
            // contactId.
            for (String child : children) {
                if (selectedContactIds.contains(child)) {
                    if (!selectedChildren.containsKey(contactId)) {
                        selectedChildren.put(contactId, new ArrayList<String>());
                    }

                    ArrayList<String> lstChildren = selectedChildren.get(contactId);
                    if (!lstChildren.contains(child)) {
                        lstChildren.add(child);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds selectedChildren from childrenMap and selectedContactIds. Clearing first drops contacts
     * whose children are no longer selected. When childrenMap is null, the existing
     * selectedChildren is left as it is.
     */
    private void rebuildChildMap() {
        if (childrenMap != null) {
            if (selectedChildren == null) {
                selectedChildren = new HashMap<String, ArrayList<String>>();
            } else {
                selectedChildren.clear();
            }

            // Remember who is selected before
            Iterator<Map.Entry<String, ArrayList<String>>> iterator
                    = childrenMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iterator.next();
                String key = entry.getKey();
                ArrayList<String> value = entry.getValue();

                if ((value != null) && !value.isEmpty()) {
                    addSelectedChildren(value, key);
                }
            }
        }
    }

    @Override
    protected final boolean showAddButton() {
        // The add button is hidden in both modes.
        return false;
    }

    @Override
    public final String getItemText(Object item) {
        Contact contact = (Contact) item;
        // The base label is used unless member mode is on, both maps hold data, and the contact
        // has some but not all of its members selected. In that case the name is followed by the
        // formatted selected and total counts. Example: 2 of 5 selected gives the name plus the
        // format filled with 2 and 5, while 0 or 5 of 5 gives the base label.
        String text;
        if (!showChildren) {
            text = super.getItemText(item);
        } else if (selectedChildren == null || selectedChildren.isEmpty()
                || childrenMap == null || childrenMap.isEmpty()) {
            text = super.getItemText(item);
        } else {
            String contactId = contact.getContactId();
            int count = 0;
            if (childrenMap.containsKey(contactId)) {
                count = childrenMap.get(contactId).size();
            }
            if (count == 0) {
                text = super.getItemText(item);
            } else {
                int selectedCount = 0;
                if (selectedChildren.containsKey(contactId)) {
                    selectedCount = selectedChildren.get(contactId).size();
                }
                if (selectedCount == 0) {
                    text = super.getItemText(item);
                } else if (selectedCount >= count) {
                    text = super.getItemText(item);
                } else {
                    text = contact.getName() + getString(R.string.contact_list_select_item_count_fmt, selectedCount, count);
                }
            }
        }
        return text;
    }

    @Override
    protected final ArrayList<Contact> loadClasses() {
        final String userId = UserInfo.getInstance().getUserId();
        ArrayList<Contact> classes;
        // Both branches run the same contact query. Under showAll the filter is null; otherwise a
        // null headerText becomes an empty string.
        if (!showChildren) {
            classes = ContactRelation.findContactsOf(getActivity(), userId, userId,
                    showAll ? null : (headerText != null ? headerText : ""));
        } else {
            classes = ContactRelation.findContactsOf(getActivity(), userId, userId,
                    showAll ? null : (headerText != null ? headerText : ""));

            // The member map is fetched only when it is absent or empty, so later reloads reuse
            // it; the numbers 12 and 11 are passed as strings.
            if (childrenMap == null || childrenMap.isEmpty()) {
                childrenMap = Contact.mapOrgToContacts(getActivity(),
                        UserInfo.getInstance().getUserId(),
                        String.valueOf(12), String.valueOf(11));
            }
            // An empty map keeps getItemText and rebuildChildMap working on a non-null map when
            // the lookup returned nothing.
            if (childrenMap == null) {
                childrenMap = new HashMap<String, ArrayList<String>>();
            }

            // Rebuilding after each load recomputes selectedChildren from the current
            // selectedContactIds.
            rebuildChildMap();
        }

        return classes;
    }

    @Override
    protected final SelectListAdapter createAdapter() {
        SelectListAdapter adapter;

        if (!showChildren) {
            adapter = super.createAdapter();
        } else {
            // Reusing adapter2 keeps the refresh in onActivityResult aimed at the adapter the list
            // is using.
            if (adapter2 == null) {
                adapter2 = new ContactListAdapter(this, getActivity(), isSelectable());
            }
            adapter = adapter2;
        }

        return adapter;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or a missing intent is passed to the base class unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 4006: {
                    String contactId = data.getStringExtra("contact_id");

                    // Remove who is selected before
                    if (selectedChildren != null && selectedChildren.containsKey(contactId)) {
                        if (selectedContactIds != null) {
                            ArrayList<String> children = selectedChildren.get(contactId);
                            if (children != null && !children.isEmpty()) {
                                for (String child : children) {
                                    if (selectedContactIds.contains(child)) {
                                        selectedContactIds.remove(child);
                                    }
                                }
                            }
                        }
                    }

                    String[] selected = data.getStringArrayExtra("selected_ids_out");
                    // When nothing comes back, the rebuild drops this contact from
                    // selectedChildren, because its members are no longer in selectedContactIds.
                    if (selected == null || selected.length == 0) {
                        rebuildChildMap();
                        adapter2.notifyDataSetChanged();
                    } else {
                        ArrayList<String> children = new ArrayList<String>();

                        Collections.addAll(children, selected);
                        if (!children.isEmpty()) {
                            if (selectedChildren == null) {
                                selectedChildren = new HashMap<String, ArrayList<String>>();
                            }
                            if (selectedContactIds == null) {
                                selectedContactIds = new ArrayList<String>();
                            }

                            selectedChildren.put(contactId, children);
                            selectedContactIds.addAll(children);

                            // rebuildChildMap clears selectedChildren and recomputes it from
                            // childrenMap, so a returned id stays recorded only if childrenMap
                            // lists it under the contact; the direct put above remains only when
                            // childrenMap is null.
                            rebuildChildMap();
                            adapter2.notifyDataSetChanged();
                        }
                    }
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // In member mode the title-bar button returns selectedContactIds, and an empty or null
            // list gives an intent without the extra. Otherwise this case falls through to the
            // base handling.
            case R.id.title_right_btn: {
                if (showChildren) {
                    Intent data = new Intent();
                    if (selectedContactIds != null && !selectedContactIds.isEmpty()) {
                        data.putStringArrayListExtra("selected_ids_out", selectedContactIds);
                    }
                    finishWithResult(data);
                    break;
                }
            }

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys missing from the bundle leave the defaults in place: null headerText, and showAll
        // and showChildren false.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("text")) {
                headerText = args.getString("text");
            }
            if (args.containsKey("showAll")) {
                showAll = args.getBoolean("showAll", false);
            }
            if (args.containsKey("showChildren")) {
                showChildren = args.getBoolean("showChildren", false);
            }
            if (args.containsKey("selected_ids_in")) {
                selectedContactIds = args.getStringArrayList("selected_ids_in");
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!showChildren) {
            super.onItemClick(parent, view, position, id);
        } else {
            // List positions include header views, so the header count is subtracted before
            // indexing getItems().
            int p = position - getListView().getHeaderViewsCount();
            Contact contact = (Contact) getItems().get(p);
            if (contact != null) {
                // The contact's currently recorded members are passed to the picker as its
                // preselection, or an empty array when none are recorded.
                ArrayList<String> lstSelected = selectedChildren == null
                        ? null : selectedChildren.get(contact.getContactId());
                if (lstSelected == null) {
                    lstSelected = new ArrayList<String>();
                }
                // Request code 4006 sends the result to the matching case in onActivityResult.
                startActivityForResult(SelectOrgPerson.createIntent(getActivity(),
                        lstSelected.toArray(new String[lstSelected.size()]), null,
                        contact.getContactId(), contact.getName(), 12, null), 4006);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With list choice mode off, row checks come only from ContactListAdapter's binding.
        if (showChildren) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }
}
