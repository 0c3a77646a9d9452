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

/**
 * Class picker; items are Contact rows, with the contact id as value and the name as text.
 */
public class SelectClassFragment extends BaseSelectFragment<Contact> {

	/**
	 * Also decides whether the add button is shown; stays false unless "display_all" is in the
	 * arguments.
	 */
	private boolean displayAll;

	public static SelectClassFragment newInstance(String paramString1,
			String paramString2, boolean paramBoolean) {

		Bundle localBundle = new Bundle();

		localBundle.putString("selected_id", paramString1);

		localBundle.putString("select_type", paramString2);

		localBundle.putBoolean("display_all", paramBoolean);

		SelectClassFragment localSelectClassFragment = new SelectClassFragment();

		localSelectClassFragment.setArguments(localBundle);

		return localSelectClassFragment;
	}


	protected final void setHeaderTitle(String text) {

	}

	/**
	 * Result extras use the same "selected_id" key that newInstance uses for the incoming
	 * selection.
	 */
	protected final void sendResult(String paramString1, String paramString2) {

		Intent localIntent = new Intent();

		localIntent.putExtra("selected_id", paramString1);

		localIntent.putExtra("selected_text", paramString2);

		finishWithResult(localIntent);
	}

	protected boolean showAddButton() {

		return displayAll;
	}



	public String getItemText(Object obj) {

		Contact localContact = (Contact) obj;

		return localContact.getName();
	}

	protected final String getItemValue(Object obj) {

		Contact localContact = (Contact) obj;

		return localContact.getContactId();
	}

	protected void onDataReady() {
		setItems(loadClasses());
	}



	/**
	 * With displayAll, the query is ordered case-insensitively by quanPin, and the unassigned
	 * class id is passed only when that class exists and has a non-empty id.
	 */
	protected ArrayList<Contact> loadClasses() {

		String[] arrayOfString = null;

		ArrayList localArrayList;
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
			localArrayList = Contact.listContactsNoOrder(activity, new int[] { 11 }, arrayOfString, "quanPin COLLATE NOCASE  ASC", userId2);
		} else {
			localArrayList = ContactRelation.findContactsByType(getActivity(), UserInfo.getInstance().getUserId(), 11, UserInfo.getInstance().getUserId());
		}
		return localArrayList;
	}

	protected void onAddClicked() {

		Intent localIntent = AddPersonInto
				.createAddClassIntent(getActivity());

		startActivityForResult(localIntent, 0);
	}

	protected final String getCheckedText() {

		ListView localListView = getListView();

		ItemList localItemList = new ItemList();

		SparseBooleanArray localSparseBooleanArray = localListView
				.getCheckedItemPositions();

		// Checked positions count header rows, so the header count is subtracted to index the item
		// list.
		int i = getListView().getHeaderViewsCount();

		// With no checked-position array the ItemList is serialized with its items never set.
		if (localSparseBooleanArray != null) {
			List localList1 = getItems();
			List<Item2> localList2 = new ArrayList<Item2>();
			for (int k = 0; k < localSparseBooleanArray.size(); k++) {
				// Unchecked entries can remain in the array after being cleared, so they are
				// skipped.
				if (!localSparseBooleanArray.valueAt(k)) {
					continue;
				}
				Contact localContact = (Contact) localList1
						.get(localSparseBooleanArray.keyAt(k) - i);
				Item2 localItem2 = new Item2();
				localItem2.setId(localContact.getContactId());
				localItem2.setText(localContact.getName());
				localList2.add(localItem2);
			}
			localItemList.setItems(localList2);
		}

		return localItemList.toJson();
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

	/**
	 * -1 is Activity.RESULT_OK; request 0 comes from onAddClicked, so a successful add reloads the
	 * class list.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);

		} else {

			switch (requestCode) {
			case 0:
				ArrayList<Contact> localArrayList = loadClasses();
				setItems(localArrayList);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}


	public void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);

		Bundle localBundle = getArguments();
		// Without the key displayAll keeps its false default; the getBoolean default of true never
		// applies.
		if ((localBundle == null)
				|| (!localBundle.containsKey("display_all")))
			return;

		this.displayAll = localBundle.getBoolean("display_all", true);
	}


	public void onItemClick(AdapterView<?> parent, View view, int paramInt,
			long paramLong) {

		// Only single-select mode with type "1_1" returns on tap; other modes ignore item clicks
		// here.
		if ((!this.multiSelect) && ("1_1".equals(this.selectType))) {

			// The tap position includes header rows, which are not part of the item list.
			int i = paramInt - this.getListView().getHeaderViewsCount();

			Contact localContact = (Contact) getItems().get(i);

			sendResult(localContact.getContactId(), localContact.getName());

		}
	}

	public void onViewCreated(View paramView, Bundle paramBundle) {

		super.onViewCreated(paramView, paramBundle);

		UiUtils.setTextViewRes(paramView, R.string.select_class_title);
	}
}
