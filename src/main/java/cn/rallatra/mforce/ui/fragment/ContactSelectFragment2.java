/*
 * Shows the contacts of one group as a sectioned, searchable list in which the user toggles
 * contacts, then hands the chosen ones to a batch-add screen. Arguments written by newInstance are
 * read in onCreate. onActivityCreated loads the registered numbers and the group's contacts, which
 * needs the list and indexer views that onViewCreated has already set up. The fragment owns the
 * selection map and the full item list and shares them through package-visible fields with
 * ContactListAdapter4, MultiPhoneClickListener and MobileChoiceListener. Contacts with an already
 * registered number cannot be selected, and a successful batch-add result closes the picker.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.BatchAddPerson;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.ui.view.SectionIndexerView;
import cn.rallatra.mforce.ui.view.SectionIndicator;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactSelectFragment2 extends LoginBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchBarListener {

    /**
     * Writes the argument keys that onCreate reads back one by one.
     */
    public static ContactSelectFragment2 newInstance(long contactGroupId, String orgId, String orgName, boolean canChooseOrg, boolean fromClass) {
        Bundle args = new Bundle();
        args.putLong("contact_group_id", contactGroupId);
        args.putString("organization_id", orgId);
        args.putString("organization_name", orgName);
        args.putBoolean("can_choose_org", canChooseOrg);
        args.putBoolean("from_class", fromClass);

        ContactSelectFragment2 fragment = new ContactSelectFragment2();
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Stays -1 when the arguments lack the group id key.
	 */
	private long contactGroupId = -1;

    /**
     * The full unfiltered list, with any leading SectionIndex removed; search results go only to
     * the adapter, so cancelling a search restores this list.
     */
    List items;

    private boolean canChooseOrg;
    private boolean fromClass;
    private String organizationId;
    private String organizationName;
    AlertDialog mobileDialog;
    ContactListAdapter4 adapter;
    /**
     * Created on the first tap in onItemClick and keyed by contact id.
     */
    HashMap<String, ContactEntity> selectedContacts;
    /**
     * Stays null when no token exists at onActivityCreated, which makes containsRegisteredNumber
     * return false for every contact.
     */
    ArrayList<String> registeredNumbers;

    private ListView listView;
    protected SearchBarView searchBar;

    private SectionIndexerView indexerView;
    private SectionIndicator indexerHelper;
    private View emptyView;
    private LocalContactManager contactManager;
    private Button okButton;

    /**
     * Returns true at the first number that, after NetworkUtils2.normalizeMobile and trim, appears
     * in registeredNumbers; null or empty inputs on either side give false.
     */
    boolean containsRegisteredNumber(ArrayList mobiles) {
        if (registeredNumbers == null || registeredNumbers.isEmpty()) {
            return false;
        }

        if (mobiles != null && !mobiles.isEmpty()) {
            Iterator iterator = mobiles.iterator();

            while (iterator.hasNext()) {
                String mobile = (String) iterator.next();
                if (registeredNumbers.contains(NetworkUtils2.normalizeMobile(mobile).trim()))
                    return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Supplies the base label of the right title button, shown alone or combined with the
     * selection count.
     */
    protected String registerBindReceiver() {
        return getString(R.string.ok);
    }

    /**
     * Strips a leading SectionIndex and attaches it to the indexer before the list reaches the
     * adapter, so the adapter only sees titles and contacts.
     */
    @SuppressWarnings("unchecked")
    protected void updateItems(List items) {
        this.items = items;
        if (items != null && !items.isEmpty()) {
            Object o = items.get(0);
            if (o instanceof SectionIndex) {
                // remove mutates the list the caller passed in, which is also the list now stored
                // in items.
                SectionIndex sI = (SectionIndex) items.remove(0);
                this.indexerView.attach(sI, this.listView);
            }
        }

		// The first call creates and installs the adapter; later calls swap its list and notify
		// it.
		if (this.adapter == null) {
			adapter = new ContactListAdapter4(this, getActivity());
			adapter.setItems(this.items);
			this.listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}

        // An empty or null list shows the empty view and hides the section indexer.
        if (items == null || items.isEmpty()) {
            updateEmptyView();
            indexerView.setVisibility(View.GONE);
        }
    }


    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
	public final void onSearchTextChanged(String text) {
        // The search always starts from the full list rather than the one currently shown. It uses
        // adapter without a null check, so it depends on loadContacts having run.
        List lst = contactManager.searchContacts(items, text);
        if (lst != null && !lst.isEmpty()) {
            Object o = lst.get(0);
            if (o instanceof SectionIndex) {
                SectionIndex sI = (SectionIndex) lst.remove(0);
                indexerView.attach(sI, listView);
            }
        }
        // A leading SectionIndex in the search result was detached above, just as updateItems
        // does.
        adapter.setItems(lst);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSearchCancel() { refreshAdapter(); }

    /**
     * Shows the full list again, undoing any search filter.
     */
    public final void refreshAdapter() {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The empty view is built once through UiUtils and only reattached when the list's current
     * empty view differs; getView() must be non-null here.
     */
    protected void updateEmptyView() {
        if (emptyView == null) {
            emptyView = UiUtils.setEmptyListView(listView, getView().findViewById(R.id.content));
        } else if (listView.getEmptyView() != emptyView) {
            listView.setEmptyView(emptyView);
        }
    }

	protected void loadContacts() {
		updateItems(loadGroupContacts());
	}

	protected final SearchBarView getSearchBar() {
		return searchBar;
	}

	protected final ListView getListView() {
		return listView;
	}

	@SuppressWarnings("unchecked")
	protected final List loadGroupContacts() {
		return contactManager.getGroupContacts(contactGroupId);
	}

	protected final HashMap<String, ContactEntity> getSelectedContacts() {
		return selectedContacts;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered numbers are looked up for the current user only when a token is present.
		String uid = UserInfo.getInstance().getToken();
		if (uid != null) {
			registeredNumbers = Contact.listMobilesByType(getActivity(),
					UserInfo.getInstance().getUserId());
		}

		// The manager must exist before loadContacts, which reads group contacts through it.
		contactManager = new LocalContactManager(getActivity());
		loadContacts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 4002 is the request code used when onClick starts BatchAddPerson; an OK result
			// closes this picker.
			case 4002:
				finishWithResult(null);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		case R.id.title_right_btn:
			// The right button does nothing while no contact is selected.
			if (selectedContacts != null && !selectedContacts.isEmpty()) {
				// Copies the selected entities into a list; the order follows HashMap iteration,
				// not tap order.
				ArrayList<ContactEntity> pairs = new ArrayList<ContactEntity>();
				Iterator<Map.Entry<String, ContactEntity>> iterator = selectedContacts
						.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, ContactEntity> entry = iterator
							.next();
					pairs.add(entry.getValue());
				}

                PickerBridge service = AppConfig.defaultService;
                Intent intent = BatchAddPerson.createIntentWithOrgChoice(
						getActivity(), true, pairs, organizationId,
						organizationName, canChooseOrg);
				intent.putExtra("from_class", fromClass);
				// Uses the same request code that onActivityResult checks.
				startActivityForResult(intent, 4002);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (indexerView != null) {
			// Lets the indexer recompute its bottom limit for the new layout.
			indexerView.resetMaxBottom();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Each key is checked separately, so missing arguments keep the field defaults.
		if (args.containsKey("contact_group_id")) {
			contactGroupId = args.getLong("contact_group_id", -1);
		}

		if (args.containsKey("organization_id")) {
			organizationId = args.getString("organization_id");
		}

		if (args.containsKey("organization_name")) {
			organizationName = args.getString("organization_name");
		}

		if (args.containsKey("can_choose_org")) {
			canChooseOrg = args.getBoolean("can_choose_org", false);
		}

		if (args.containsKey("from_class")) {
			fromClass = args.getBoolean("from_class");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_list, parent, false);
	}

	@Override
	public void onDestroyView() {
		// Clears the adapter, then the shared list, map and numbers in place, so every holder of
		// those references sees them emptied. Nulling the adapter makes the next updateItems build
		// a new one.
		super.onDestroyView();

		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}

		if (items != null) {
			items.clear();
		}

		if (selectedContacts != null) {
			selectedContacts.clear();
		}

		if (registeredNumbers != null) {
			registeredNumbers.clear();
		}

		// A showing dialog is dismissed so it does not outlive the view.
		if (mobileDialog != null) {
			if (mobileDialog.isShowing())
				mobileDialog.dismiss();
			mobileDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent instanceof ListView) {
			// The search bar is added as a list header, so the header count is subtracted to turn
			// the list position into an adapter index.
			Object obj = adapter.getItem(position
					- ((ListView) parent).getHeaderViewsCount());
			if (obj instanceof ContactEntity) {
				ContactEntity entity = (ContactEntity) obj;
				String contactId = entity.getContactId();
				// Taps on contacts with a registered number are ignored, matching the registered
				// label on their row.
				if (!containsRegisteredNumber(entity.getPhoneNumbers())) {
					boolean selected;
					if (selectedContacts == null)
						selectedContacts = new HashMap<String, ContactEntity>();

					// Toggles membership: a selected contact is removed and an unselected one is
					// added.
					selected = selectedContacts.containsKey(contactId);
					if (selected)
						selectedContacts.remove(contactId);
					else
						selectedContacts.put(entity.getContactId(), entity);

					// The map is handed over again because it may have been created just above,
					// after the adapter last received it.
					adapter.setSelectedContacts(selectedContacts);
					adapter.notifyDataSetChanged();
					// For example, three selections format text_with_count with the base label and
					// 3, while zero falls back to the plain label.
					int selectedCount = selectedContacts.size();
					if (okButton != null) {
						if (selectedCount > 0)
							okButton.setText(getString(R.string.text_with_count, registerBindReceiver(), selectedCount));
						else
							okButton.setText(registerBindReceiver());
					}
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.select_contact_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		okButton = UiUtils.setTitleRightButton(view, this);
		okButton.setText(R.string.ok);
		listView = (ListView) view.findViewById(R.id.list);
		// Turns off the list's own state saving.
		listView.setSaveEnabled(false);
		listView.setOnItemClickListener(this);
        // The search bar becomes a list header here, which is why onItemClick subtracts header
        // views.
        if (isSearchEnabled()) {
            searchBar = (SearchBarView) UiUtils.addSearchBarHeader(view, listView);
            searchBar.setSearchListener(this);
            searchBar.setSectionMargin();
            UiUtils.hideKeyboardOnScroll(listView, searchBar.getEditText());
        }

        // The indexer reports section changes to a SectionIndicator built on the indexer_text
        // view.
        indexerView = (SectionIndexerView) view.findViewById(R.id.section_indexer);
        indexerHelper = new SectionIndicator((TextView) view.findViewById(R.id.indexer_text));
        indexerView.setSectionListener(indexerHelper);
    }
}
