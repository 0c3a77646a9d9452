/*
 * Edit mode of the area detail screen, built on AreaInfoFragment's hooks: it drops the Edit title
 * button, adds a delete action whose button id -12 is routed back into onClick, and installs
 * delete listeners on both grids once data is prepared. Tapping index 0 of a grid opens a contact
 * picker with the current ids (request 10 for managers, 11 for members), and tapping the name or
 * parent row opens editors (requests 5 and 12). Server replies arrive in onDelayedResult: ids 1536
 * and 1537 reload the grids after a toast, and 1538 closes back to the root on success. Grids are
 * reloaded after picker results and these replies.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.db.ContactRelation2;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Modify area
 */
public final class AreaEditFragment extends AreaInfoFragment {

	/**
	 * The user the node changes are sent for: the signed-in user.
	 */
	static String getSubmitKey() {
		return UserInfo.getInstance().getUserId();
	}

	/**
	 * A node request holding one relation (by id) with the given status, e.g. "d" to remove it.
	 */
	static NodeInfoHolder buildPicker(long relationId, String status) {
		// Nests one NodeRelation in a list inside a NodeInfo inside the holder, the same shape
		// ManagerItemClickListener builds inline; the id goes out as decimal text, so 42 becomes
		// "42".
		NodeRelation relation = new NodeRelation();
		relation.setId(String.valueOf(relationId));
		relation.setStatus(status);
		List<NodeRelation> relations = new ArrayList<NodeRelation>();
		relations.add(relation);
		NodeInfo nodeInfo = new NodeInfo();
		nodeInfo.setNodeRelations(relations);
		NodeInfoHolder holder = new NodeInfoHolder();
		holder.setNodeInfo(nodeInfo);
		return holder;
	}

	/**
	 * Passes false as the member-count flag that AreaInfoFragment.newInstance takes from its
	 * caller, then adds app_id and meta_types under the keys AreaInfoFragment.onCreate reads back;
	 * getArguments is used unchecked, so attachContactArgs must have set a Bundle.
	 */
	public static AreaEditFragment newInstance(int contactType,
			String contactId, String contactName, String appId, String metaTypes) {
		AreaEditFragment fragment = new AreaEditFragment();
		attachContactArgs(fragment, contactType, contactId, contactName, false);
		Bundle args = fragment.getArguments();

		args.putString("app_id", appId);
		args.putString("meta_types", metaTypes);

		return fragment;
	}

	/**
	 * True is handed to PropertyView.setData as its second argument whenever bindPropertyView
	 * runs, where the read-only base passes false.
	 */
	@Override
	protected final boolean reloadAll() {
		return true;
	}

	@Override
	protected final void onAreaDataChanged() {
		super.onAreaDataChanged();
	}

	@Override
	protected final void onMemberDataChanged() {
		super.onMemberDataChanged();
	}

	/**
	 * Replaces the base's empty hook with a red delete button; the -12 given here is the view id
	 * that onClick matches to start deletion.
	 */
	@Override
	protected final void addChatButton(LayoutInflater inflater) {
		addActionButton(inflater, getString(R.string.area_info_action_delete),
				-12, R.drawable.btn_red);
	}

	/**
	 * Does not call the base version, so the Edit title button the base would set up is never
	 * configured here, and the right title button is hidden outright.
	 */
	@Override
	protected final void onContentViewCreated(View view) {
		UiUtils.findTitleRightButton(view).setVisibility(View.GONE);
	}

	/**
	 * Called for the manager grid through GridItemClickListener with the grid position: 2 opens
	 * the tapped contact, 0 opens a picker preloaded with the current manager ids, and every other
	 * index returns false; the picker path also returns false.
	 */
	@Override
	protected final boolean onGridItemClick(int index, Object object) {
		boolean handled = false;
		if (index == 2) {
			Contact memberInfo = (Contact) object;
			String contactId = memberInfo.getContactId();
			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
					memberInfo.getType(), contactId, memberInfo.getName(),
					memberInfo.getAvatar(), false);
			startActivity(intent);
			handled = true;
		} else if (index == 0) {
			List<Contact> contacts = managerAdapter.getItems();
			ArrayList<String> selectedContacts2 = new ArrayList<String>();
			String[] contactIds = null;
			// With no managers, contactIds stays null rather than becoming an empty array.
			if (contacts != null && !contacts.isEmpty()) {
				for (Contact contact : contacts) {
					selectedContacts2.add(contact.getContactId());
				}

				contactIds = selectedContacts2
						.toArray(new String[selectedContacts2.size()]);
			}

			// Fire intent
			Intent intent = SelectContactList.buildAreaInfoCountIntent(
					getActivity(), contactIds, "to", contactId, memberCount);
			// Request 10 is matched in onActivityResult to reload both grids; memberCount comes
			// from the last updateManagerGrid, e.g. 3 after three managers were loaded.
			startActivityForResult(intent, 10);
		}
		return handled;
	}

	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		// A reply can land after the fragment is detached; the isAdded check stops toasts, dialogs
		// and grid updates when there is no activity.
		if (isAdded()) {
			// 1536 and 1537 share one branch; progress is dismissed first in each handled case so
			// the spinner from a submit does not stay up.
			switch (result.getRequest().getId()) {
			case 1536:
			case 1537: {
				dismissProgress();
				int errorCode = result.getErrorCode();
				// Only an error code of 1 counts as success; anything else goes to
				// NetworkUtils2.showError with the whole result.
				if (errorCode == 1) {
					showShortToast(R.string.organization_info_delete_successful);

					updateManagerAndMemberGrids();
				} else {
					NetworkUtils2.showError(getActivity(), result);
				}
			}
				break;
			case 1538: {
				dismissProgress();

				int status = result.getStatus();
				BaseResp info = null;
				// All three must hold in order: status 2, a non-null BaseResp payload (assigned
				// inside the condition), and that payload's code 1; for example status 2 with code
				// 0 shows an error instead of closing.
				if (status == 2
						&& (info = (BaseResp) result.getData()) != null
						&& info.getCode() == 1) {
					closeToRoot();
				} else {
					NetworkUtils2.showError(getActivity(), result);
				}
			}
				break;
			}
		}
	}

	/**
	 * Member-grid twin of onGridItemClick, reached through GridItemSelectListener: index 0 opens
	 * the picker with current member ids under "cc" and request 11, without the count the manager
	 * picker gets.
	 */
	@Override
	protected final boolean onGridItemSelect(int index, Object object) {
		boolean handled = false;
		if (index == 2) {
			Contact memberInfo = (Contact) object;
			String contactId = memberInfo.getContactId();
			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
					memberInfo.getType(), contactId, memberInfo.getName(),
					memberInfo.getAvatar(), false);
			startActivity(intent);
			handled = true;
		} else if (index == 0) {
			List<Contact> contacts = memberAdapter.getItems();
			ArrayList<String> selectedContacts = new ArrayList<String>();
			String[] contactIds = null;
			if (contacts != null && !contacts.isEmpty()) {
				for (Contact contact : contacts) {
					selectedContacts.add(contact.getContactId());
				}
				contactIds = selectedContacts.toArray(new String[selectedContacts
						.size()]);
			}

			Intent intent = SelectContactList.buildAreaInfoIntent(
					getActivity(), contactIds, "cc", contactId);

			startActivityForResult(intent, 11);
		}

		return handled;
	}

	@Override
	protected final boolean isObservingEnabled() {
		return false;
	}

	/**
	 * Company users see everything; the check is made against the signed-in user's id.
	 */
	@Override
	protected final boolean isShowAll() {
		return UserManager.isCompanyUser(getActivity(), UserInfo.getInstance()
				.getUserId());
	}

	@Override
	protected final boolean isShowEmptyHint() {
		return false;
	}

	/**
	 * Keeps the base click wiring from super, then adds delete handlers: removing a manager goes
	 * through ManagerItemClickListener, removing a member through ItemSubmitListener.
	 */
	@Override
	protected final void onDataPrepared() {
		super.onDataPrepared();
		managerGrid.setOnItemDeleteListener(new ManagerItemClickListener(this));
		memberGrid.setOnItemDeleteListener(new ItemSubmitListener(this));
	}

	/**
	 * Returning false skips the requestSyncNode call that AreaInfoFragment.onActivityCreated makes
	 * for the read-only screen.
	 */
	@Override
	protected final boolean bindParent() {
		return false;
	}

	/**
	 * Replaces the base's loadNodes plus grid refresh, so onAreaDataChanged and
	 * onMemberDataChanged reload through updateManagerAndMemberGrids here.
	 */
	@Override
	protected final void refreshAllGrids() {
		updateManagerAndMemberGrids();
	}

	/**
	 * The base handler runs only for results other than RESULT_OK, while requests 10 and 11 reload
	 * the grids whatever the result code, so a cancelled picker also triggers a reload.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode) {
		case 10:
		case 11: {
			updateManagerAndMemberGrids();
		}
			break;
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_item:
			// Request 5 opens the name editor with the text currently shown in nameText, not the
			// stored contactName.
			startActivityForResult(OrganizationManagementEditor
					.newAreaIntent(getActivity(), contactId,
							nameText.getText().toString(), false), 5);
			break;
		case R.id.parent_name_item:
			// This area may have no relation to the signed-in user, in which case a null relation
			// id goes to the node picker.
			ContactRelation2 rel = ContactRelation2.findRelation(getActivity(),
					contactId, UserInfo.getInstance().getUserId());

			String relationId = rel != null ? rel.getRelationId() : null;

			// Fire intent
			Intent intent = SelectNodeList.createIntent(getActivity(),
					6, true,
					getString(R.string.new_area_parent_name_title), null, bindOrganization(),
					true, contactId, relationId,
					getString(R.string.show_area_name));

			// Request 12 has no case of its own in this class's onActivityResult switch.
			startActivityForResult(intent, 12);
			break;
		case R.id.title_left_btn:
			getFragmentManager().popBackStack();
			break;
		// Deletion is refused while the area has children, counted in the organization from
		// bindOrganization; for example a count of 2 shows the toast and no dialog opens.
		case -12: {
			int childrenCount = ContactNode
					.countChildren(getActivity(), contactId, UserInfo
							.getInstance().getUserId(), this.bindOrganization());
			if (childrenCount > 0) {
				showLongToast(R.string.area_info_delete_area_has_child_org);
			} else {
				// The id is copied into a final local so the confirm listener keeps the area id as
				// it was when the dialog opened.
				final String areaId = this.contactId;
				AlertDialog builder = UiUtils.createDialog(getActivity());
				builder.setTitle(R.string.tip);
				builder.setCanceledOnTouchOutside(true);
				builder.setMessage(getString(R.string.area_info_delete_msg));
				builder.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						(DialogInterface.OnClickListener) null);
				builder.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok), new DeleteConfirmListener4(
								this, areaId));
				// Only the OK button reaches DeleteConfirmListener4, which sends the delete and
				// shows progress.
				builder.show();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after the base has bound its views, then adjusts them for editing: the name row gets an
	 * arrow and click handler, the child-area row is hidden, and the parent row is made tappable
	 * only in node state 2.
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		View arrow = view.findViewById(R.id.name_item_arrow);
		arrow.setVisibility(View.VISIBLE);

		View otherAreaItem = view.findViewById(R.id.other_area_item);
		otherAreaItem.setVisibility(View.GONE);

		// With the child-area row gone, the parent row becomes the last row and takes the bottom
		// background.
		parentNameItem.setBackgroundResource(R.drawable.bg_pref_item_bottom);

		int state = NodeManager.queryNodeState(getActivity(), UserInfo
				.getInstance().getUserId(), bindOrganization());

		// Any state other than 2 leaves the parent row without this click listener and hides its
		// arrow.
		if (2 == state) {
			parentNameItem.setOnClickListener(AreaEditFragment.this);
			View arrow2 = view.findViewById(R.id.parent_name_item_arrow);
			arrow2.setVisibility(View.VISIBLE);
		} else {
			View arrow2 = view.findViewById(R.id.parent_name_item_arrow);
			arrow2.setVisibility(View.GONE);
		}

		nameItem.setOnClickListener(AreaEditFragment.this);
	}
}
