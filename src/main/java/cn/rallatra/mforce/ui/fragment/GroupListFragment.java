/*
 * Presents a contact list that reports to a SelectGroupsAndPersonsFragment listener, loaded
 * through a ContactSectionedLoader with the value 770. Ids handed in through deselectGroupMembers
 * are held until loader 0 first finishes. At that point they are narrowed to contacts actually
 * present, pushed into the base selection and reported through setSelectedGroupIds. Opening an
 * item can notify the same listener through onChildFragmentChanged.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactSectionedLoader;
import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupListFragment extends SelectListFragment {

	private boolean initialized;

	private SelectGroupsAndPersonsFragment listener;

	private ArrayList<String> selectedIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChoiceMode(2);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader;
		switch (id) {
		case 0:
			loader = new ContactSectionedLoader(getActivity(), getLoaderMode(),
					770, getFilterIds(), true, getParentContactId(),
					UserInfo.getInstance().getUserId());
			break;
		default:
			loader = super.onCreateLoader(id, args);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		int id = loader.getId();
		switch (id) {
		case 0:
			// The initialized flag limits this to the first result of loader 0. Preset ids are
			// intersected with loaded contact ids in the loaded list's order: presets a, b, c
			// against contacts b, d leave only b.
			if (!initialized) {
				initialized = true;
				if (selectedIds != null && !selectedIds.isEmpty()) {
					List nodes = (List) data;
					ArrayList<String> tempContactIds = null;
					if (nodes != null && !nodes.isEmpty()) {
						Iterator iterator = nodes.iterator();
						Contact node;
						String contactId;
						while (iterator.hasNext()) {
							Object next = iterator.next();
							if (next instanceof Contact) {
								node = (Contact) next;
								contactId = node.getContactId();
								if (contactId != null
										&& selectedIds.contains(contactId)) {
									if (tempContactIds == null) {
										tempContactIds = new ArrayList<String>();
									}
									tempContactIds.add(contactId);
								}
							}
						}

						selectedIds = tempContactIds;
						if (tempContactIds == null || tempContactIds.isEmpty()) {
							super.setSelectedIdsIn(null);
							super.setSelectedIds(null);
						} else {
							final String[] a = new String[tempContactIds.size()];
							tempContactIds.toArray(a);
							super.setSelectedIdsIn(a);
							super.setSelectedIds(tempContactIds);
						}
					}

					// The listener is told even when the loaded list was null or empty; it then
					// receives null while the base selection stays unchanged.
					if (listener != null) {
						listener.setSelectedGroupIds(tempContactIds);
					}
				}
			}
			break;
		default:
			break;
		}
		super.onLoadFinished(loader, data);
	}

	public static GroupListFragment newInstance() {
		return new GroupListFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
	}

	@Override
	protected int getFlags() {
		return 770;
	}

	@Override
	protected synchronized void openItem(Contact contact) {
		if (isDetached()) {

			return;
		}
		// Read before super.openItem, so the listener is notified only when no change was pending
		// beforehand.
		boolean selectable = isPendingChange();
		super.openItem(contact);
		if (!selectable) {
			if (listener != null) {
				listener.onChildFragmentChanged(this);
			}
		}
	}

	public void setSelectionListener(SelectGroupsAndPersonsFragment listener) {

		this.listener = listener;
	}

	public void deselectGroupMembers(ArrayList<String> groupIds) {
		// Only has an effect if called before loader 0 first finishes, since onLoadFinished
		// consumes it once.
		this.selectedIds = groupIds;
	}

	@Override
	protected boolean isMultiSelect() {
		return false;
	}

}
