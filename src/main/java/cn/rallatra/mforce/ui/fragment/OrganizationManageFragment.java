/*
 * Editable variant of the organization info screen: it reuses the parent's loading and grids but
 * swaps the chat button for a delete button, makes the name row and, for company users, the parent
 * and relation rows open other screens, and wires add and delete actions on both grids. Deletions
 * go through confirmation dialogs whose listeners send requests; onDelayedResult matches the
 * request id, shows a toast and reloads a grid or leaves. Request code 6 reloads members, 7
 * reloads managers, and other codes go to the info fragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.RelationList;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class OrganizationManageFragment extends OrganizationInfoFragment implements OnItemDeleteListener2, MemberGridListener {

	/**
	 * Member-delete dialog, kept so onDestroyView can dismiss it if it is still showing.
	 */
	private AlertDialog dialog;

	public static OrganizationManageFragment newInstance(int contactType, String contactId, String contactName) {
		OrganizationManageFragment fragment = new OrganizationManageFragment();
		attachContactArgs(fragment, contactType, contactId, contactName, false);
		return fragment;
	}
	
	@Override
	protected final boolean isAdministrable() {
		return false;
	}
	
	@Override
	protected final void hideParentArrow() {
		nameItem.findViewById(R.id.name_item_arrow).setVisibility(View.VISIBLE);
		nameItem.setClickable(true);
		nameItem.setOnClickListener(this);
    }
	
	@Override
	protected final void reloadMembers() {
		loadMembers();
		// When applyItemSelection returns false, bits 1 and 2 are added to the member grid's edit
		// flags, so flags 4 become 7; the refresh happens either way.
		if (!MFContactGrid.applyItemSelection(memberGrid, memberAdapter)) {
			int i = memberGrid.getEditFlags();
			i |= 1 | 2;
			memberGrid.setEditFlags(i);
		} 
		memberGrid.refresh();
	}

	@Override
	protected final void reloadManagers() {
		loadManagers();
		// With 3 or more managers bit 2 is set and bit 1 cleared (flags 1 become 2); with fewer
		// both are set (flags 0 become 3); here the refresh runs only on this branch.
		if (!MFContactGrid.applyItemSelection(managerGrid, managerAdapter)) {
			int i = managerAdapter.getCount();
			int j = managerGrid.getEditFlags();
			if (i >= 3) {
				j |= 2;
				j &= ~1;
			} else {
				j |= 1 | 2;
			}

			managerGrid.setEditFlags(j);
			managerGrid.refresh();
		}
	}
	
	@Override
	protected final void addChatButton(LayoutInflater layoutinflater) {
		// The delete button uses id -12, handled in onClick; the parent adds it only when not
		// read-only.
		addActionButton(layoutinflater, getString(R.string.organization_info_action_delete), -12, R.drawable.btn_red);
	}
	
	@Override
	protected final void onContentViewCreated(View view) {
		UiUtils.findTitleRightButton(view).setVisibility(View.GONE);
	}

	@Override
	public final void onItemDelete(AdapterView adapterview, View view, int i) {
		String memberId = ((Contact) adapterview.getItemAtPosition(adapterview.getPositionForView(view))).getContactId();
		// With an empty org id no dialog appears; sameOrganization is true when that id equals
		// this organization's contactId and goes to DeleteMemberListener.
		String orgId = Contact.getOrgIdById(getActivity(), memberId, UserInfo.getInstance().getUserId());
		if (!StringUtil.isEmpty(orgId)) {
			AlertDialog dialog = UiUtils.createDialog(getActivity());
			dialog.setTitle(R.string.tip);
			boolean sameOrganization = StringUtil.equalsNonNull(orgId, contactId);
			dialog.setMessage(getString(R.string.organization_info_delete_alert));
			dialog.setButton(-2 /* DialogInterface.BUTTON_NEGATIVE */, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
			dialog.setButton(-1 /* DialogInterface.BUTTON_POSITIVE */, getString(R.string.ok), new DeleteMemberListener(this, memberId, sameOrganization));
			this.dialog = dialog;
			dialog.show();
		}
	}
	
	@Override
	public final boolean onMemberClick(MemberGridView gridView, int i, View view, Object obj) {
		boolean result = true;
		switch (i) {
		case 0:
			if (organization != null) {
				// Member ids are passed as a filter, or null when there are none; the list is
				// cleared once the array copy is built, and request code 6 reloads members on
				// return.
				ArrayList<String> managerIds = toIdList(memberAdapter);
				PickerBridge bridge = AppConfig.defaultService;
				String mainTitle = contactId;
				organization.getName();
				Intent intent = AddPersonInto.createFilteredIntent(getActivity(), contactId, organization.getName(), managerIds != null && !managerIds.isEmpty() ? managerIds.toArray(new String[managerIds.size()]) : null);
				startActivityForResult(intent, 6);
				if (managerIds != null)
					managerIds.clear();
			}
			break;

		default:
			// Other flags fall back to the info fragment, where flag 2 opens a contact with
			// request code 8.
			result = super.onMemberClick(gridView, i, view, obj);
			break;
		}
		
		return result;
	}
	
	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// After the fragment is detached, only the superclass handling runs.
		if (isAdded()) {
			dismissProgress();
			Request request = result.getRequest();
			if (result.getErrorCode() == 1) {
				AppMsgManager.getInstance(getActivity().getApplicationContext());
				UserInfo.getInstance().getUserId();
				AppMsgManager.isSupported();
			}

			// Error code 1 counts as success: 770 reloads managers, 771 reloads members and 777
			// closes to the root; any other error code shows the request error.
			switch (request.getId()) {
			case 770:
				if (result.getErrorCode() == 1) {
					showShortToast(R.string.action_successful);
					reloadManagers();
				} else {
					NetworkUtils2.showRequestError(getActivity(), result);
				}
				break;

			case 771:
				if (result.getErrorCode() == 1) {
					showShortToast(R.string.organization_info_delete_successful);
					reloadMembers();
				} else {
					NetworkUtils2.showRequestError(getActivity(), result);
				}
				break;

			case 777:
				if (result.getErrorCode() == 1) {
					showShortToast(R.string.organization_info_delete_successful);
					closeToRoot();
				} else {
					NetworkUtils2.showRequestError(getActivity(), result);
				}
				break;
			}
		}
	}
	
	@Override
	protected final boolean isObservingEnabled() {
		return false;
	}
	
	@Override
	protected final boolean isShowAll() {
		return UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId());
	}
	
	@Override
	protected final boolean isShowEmptyHint() {
		return false;
	}
	
	@Override
	protected final void onDataPrepared() {
		// Each grid's click handler is wrapped in GridActionListener with its adapter; the manager
		// grid's clicks and deletes go to separate helper listeners, the member grid's to this
		// fragment.
		managerGrid.setOnMemberClickListener(new GridActionListener(managerGrid, managerAdapter, new MemberGridListener2(this)));
		memberGrid.setOnMemberClickListener(new GridActionListener(memberGrid, memberAdapter, this));
		managerGrid.setOnItemDeleteListener(new MemberSubmitListener(this));
		memberGrid.setOnItemDeleteListener((OnItemDeleteListener2) this);
	}
	
	@Override
	protected final void refreshAllGrids() {
		reloadMembers();
		reloadManagers();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results and unhandled codes go to OrganizationInfoFragment.onActivityResult,
		// which for OK results handles 5, 8 and 9 and calls back into the reload overrides here.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
			case 6:
				reloadMembers();
				break;
			case 7:
				reloadManagers();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case -12:
			// Deletion is refused with a toast while the organization has contacts of type 2 or
			// user relations; only when both checks fail is the confirmation shown.
			if (Contact.hasContact(getActivity(), 2, UserInfo.getInstance().getUserId(), contactId)) {
				showShortToast(R.string.organization_info_delete_organization_has_child_org);
			} else if (ContactRelation.hasRelationFromUser(getActivity(), contactId, UserInfo.getInstance().getUserId())) {
				showShortToast(R.string.organization_info_delete_organization_has_person);
			} else {
				DeleteOrganizationListener listener = new DeleteOrganizationListener(this, contactId);
				AlertDialog dialog = UiUtils.createDialog(getActivity());
				dialog.setTitle(R.string.tip);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessage(getString(R.string.organization_info_delete_organization_msg));
				dialog.setButton(-2 /* DialogInterface.BUTTON_NEGATIVE */, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
				dialog.setButton(-1 /* DialogInterface.BUTTON_POSITIVE */, getString(R.string.ok), listener);
				dialog.show();
			}
			break;
		case R.id.parent_name_item:
			// The known parent id and this organization's id go to the selection screen, started
			// with unassigned organizations excluded; request code 5 rebinds the name and parent
			// rows on return.
			String[] userIds = null;
			if (!StringUtil.isEmpty(parentName2))
				userIds = (new String[] { parentName2 });
			Intent target = SelectContactList.buildSelectionIntentOrdered(getActivity(), true, contactId, userIds, new String[] { contactId }, getString(R.string.organization_info_parent_name),
					true, true);
			startActivityForResult(SelectContactList.withExcludeUnassignedOrg(target), 5);
			break;
		case R.id.name_item:
			Intent myIntent = OrganizationManagementEditor.newOrganizationIntent(getActivity(), contactId, this.nameText.getText().toString(), false);
			startActivityForResult(myIntent, 5);
			break;
			
		case R.id.relation_organization_item:
			Intent relationintent = RelationList.newIntentWithOptions(getActivity(), null, null, parentName2 != null ? parentName2 : "", true, contactId);
			startActivity(relationintent);
			break;
		case R.id.title_left_btn:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Dismisses a member-delete dialog still on screen before the field is cleared, so it does
		// not outlive the view.
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		// Only company users get the relation row and a clickable parent row with its arrow; for
		// others the parent row stays unclickable.
		boolean companyMember = UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId());
		if (companyMember) {
			organizationItem.setOnClickListener(this);
			organizationItem.setVisibility(View.VISIBLE);
			UiUtils.setBackgroundResKeepPadding(parentNameItem, R.drawable.bg_pref_item_divider_none);
		}
		if (companyMember) {
			parentNameItem.findViewById(R.id.parent_name_item_arrow).setVisibility(View.VISIBLE);
			parentNameItem.setClickable(true);
			parentNameItem.setOnClickListener(this);
		} else {
			parentNameItem.setClickable(false);
		}
	}
}
