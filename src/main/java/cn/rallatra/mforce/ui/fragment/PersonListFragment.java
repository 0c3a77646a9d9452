/*
 * Follows the same pattern as GroupListFragment, but for persons. It uses the value 1 from
 * getFlags, sets a "can_select_all" argument in newInstance and leaves loader creation to the base
 * class. On the first load of loader 0, ids passed through deselectGroupMembers are reduced to
 * those present in the data and reported through setSelectedPersonIds.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PersonListFragment extends SelectListFragment {

	private SelectGroupsAndPersonsFragment listener;

	private ArrayList<String> selectedIds;

	private boolean initialized;

	public static PersonListFragment newInstance() {

		final PersonListFragment f = new PersonListFragment();
		final Bundle args = new Bundle();
		args.putBoolean("can_select_all", true);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChoiceMode(2);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
	}

	@Override
	protected int getFlags() {

		return 1;
	}

	@Override
	protected synchronized void openItem(Contact contact) {
		if (isDetached()) {

			return;
		}
		// Captured before super.openItem runs, so the listener is told only when no change was
		// pending beforehand.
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

	/**
	 * Only takes effect if called before loader 0 first finishes, because onLoadFinished consumes
	 * it once.
	 */
	public void deselectGroupMembers(ArrayList<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		int id = loader.getId();
		switch (id) {
		case 0:
			// Runs once per instance. Ids keep the loaded list's order, so presets x, y with
			// loaded contacts y, z leave y selected. With a null or empty loaded list, the base
			// selection is untouched and the listener receives null.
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

					if (listener != null) {
						listener.setSelectedPersonIds(tempContactIds);
					}
				}
			}
			break;
		default:
			break;
		}
		// The base class handles the data after this load's selection has been applied.
		super.onLoadFinished(loader, data);
	}
}
