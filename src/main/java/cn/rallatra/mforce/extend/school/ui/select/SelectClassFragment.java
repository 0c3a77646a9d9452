/*
 * Lists class contacts for picking, either all type-11 contacts or those linked to the current
 * user, depending on the display_all argument. onDataReady and a successful return from the
 * add-class screen both fill the list through loadClasses. A single tap returns one class only in
 * the single-choice "1_1" mode. getCheckedText serializes every checked class to JSON for
 * multi-selection. The base class drives the list, header and add button through the overridden
 * hooks.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.transport.data.Item2;
import cn.rallatra.mforce.logic.transport.data.ItemList;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.fragment.BaseSelectFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class SelectClassFragment extends BaseSelectFragment<Contact> {

	/**
	 * Stays false unless the arguments carry display_all, and it also decides whether the add
	 * button is shown.
	 */
	private boolean displayAll;

	public static SelectClassFragment newInstance(String selectedId,
			String type, boolean showAll) {

		Bundle args = new Bundle();

		args.putString("selected_id", selectedId);

		args.putString("select_type", type);

		args.putBoolean("display_all", showAll);

		SelectClassFragment selectClassFragment = new SelectClassFragment();

		selectClassFragment.setArguments(args);

		return selectClassFragment;
	}


	protected final void setHeaderTitle(String text) {

	}

	protected final void sendResult(String id, String name) {

		Intent intent = new Intent();

		intent.putExtra("selected_id", id);

		intent.putExtra("selected_text", name);

		finishWithResult(intent);
	}

	/**
	 * The add button appears only in display-all mode.
	 */
	protected boolean showAddButton() {

		return displayAll;
	}



	public String getItemText(Object obj) {

		Contact classContact = (Contact) obj;

		return classContact.getName();
	}

	protected final String getItemValue(Object obj) {

		Contact classContact = (Contact) obj;

		return classContact.getContactId();
	}

	protected void onDataReady() {
		setItems(loadClasses());
	}



	/**
	 * In display-all mode, the id of the unassigned class from SchoolContactManager, when
	 * non-empty, is passed as the id array together with type 11, and results sort by quanPin
	 * ignoring case. Otherwise classes come from the user's type-11 relations. Either branch
	 * returns whatever list the lookup yields.
	 */
	protected ArrayList<Contact> loadClasses() {

		String[] arrayOfString = null;

		ArrayList classes;
		if (this.displayAll) {
			String userId = UserInfo.getInstance().getUserId();
			Contact contact = SchoolContactManager.buildUnassignedClass(getActivity(), userId);
			if (contact != null) {
				String contactId = contact.getContactId();
				if (!StringUtil.isEmpty(contactId)) {
					arrayOfString = new String[] { contactId };
				}
			}
			FragmentActivity activity = getActivity();
			String userId2 = UserInfo.getInstance().getUserId();
			classes = Contact.listContactsNoOrder(activity, new int[] { 11 }, arrayOfString, "quanPin COLLATE NOCASE  ASC", userId2);
		} else {
			classes = ContactRelation.findContactsByType(getActivity(), UserInfo.getInstance().getUserId(), 11, UserInfo.getInstance().getUserId());
		}
		return classes;
	}

	protected void onAddClicked() {

		Intent intent = AddPersonInto
				.createAddClassIntent(getActivity());

		startActivityForResult(intent, 0);
	}

	/**
	 * Checked positions count header rows, so the header count is subtracted before indexing the
	 * items: with one header, checked position 3 maps to item 2. Unchecked entries in the sparse
	 * array are skipped. If the list reports no checked positions, the ItemList is serialized with
	 * no items set.
	 */
	protected final String getCheckedText() {

		ListView listView = getListView();

		ItemList itemList = new ItemList();

		SparseBooleanArray checked = listView
				.getCheckedItemPositions();

		int i = getListView().getHeaderViewsCount();

		if (checked != null) {
			List items = getItems();
			List<Item2> checkedItems = new ArrayList<Item2>();
			for (int k = 0; k < checked.size(); k++) {
				if (!checked.valueAt(k)) {
					continue;
				}
				Contact classContact = (Contact) items
						.get(checked.keyAt(k) - i);
				Item2 item = new Item2();
				item.setId(classContact.getContactId());
				item.setText(classContact.getName());
				checkedItems.add(item);
			}
			itemList.setItems(checkedItems);
		}

		return itemList.toJson();
	}

	protected String getHeaderTitle() {
		return getString(R.string.select_class_from_existed);
	}

	protected String getTitleText() {
		return getString(R.string.select_class_from_add);
	}

	protected String getAddTitle() {
		return getString(R.string.select_class_action_add);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 comes from onAddClicked, so after a successful add the list is reloaded
		// to include the new class. Any other code or result goes to the base class.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);

		} else {

			switch (requestCode) {
			case 0:
				ArrayList<Contact> classes = loadClasses();
				setItems(classes);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}


	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without the key, displayAll keeps its default of false.
		if ((args == null)
				|| (!args.containsKey("display_all")))
			return;

		this.displayAll = args.getBoolean("display_all", true);
	}


	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {

		// Taps return a result only in single-choice "1_1" mode and do nothing otherwise. The
		// header count is removed from the position to find the item.
		if ((!this.multiSelect) && ("1_1".equals(this.selectType))) {

			int i = position - this.getListView().getHeaderViewsCount();

			Contact classContact = (Contact) getItems().get(i);

			sendResult(classContact.getContactId(), classContact.getName());

		}
	}

	public void onViewCreated(View rootView, Bundle savedInstanceState) {

		super.onViewCreated(rootView, savedInstanceState);

		UiUtils.setTextViewRes(rootView, R.string.select_class_title);
	}
}
