/*
 * Shows an organization's name, its parent organization, and grids of managers and members read
 * from the local Contact database for the current user. The loaders fill shared state that later
 * steps read: loadMembers sets selfFound, which gates the chat button, loadManagers sets
 * isManager, and bindParent sets parentName2, and isAdministrable reads the last two to decide on
 * the edit button. reloadAll rebuilds everything on contact changes and refresh requests.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganizationInfoFragment extends ContactInfoFragment implements MemberGridListener {

	/**
	 * Detail record of the shown organization, or null when bindOrganization's lookup finds none.
	 */
	protected Contact organization;
	/**
	 * Contact id of the parent organization, or the user's platform account when the short-name
	 * property stands in for the parent; set only by bindParent.
	 */
	protected String parentName2;
	private boolean isUnassigned;
	/**
	 * Set when the current user is among the managers found by loadManagers.
	 */
	private boolean isManager;
	protected View organizationItem;
	
	/**
	 * Grids are loaded before they are refreshed so the refresh draws the new items; the name and
	 * parent rows are rebound last.
	 */
	private void reloadAll() {
		loadMembers();
		loadManagers();
		memberGrid.refresh();
		managerGrid.refresh();
		bindOrganization();
		bindParent();
	}
	
	public static OrganizationInfoFragment newInstance(int contactType, String contactId, String contactName, boolean param4Phone) {
		OrganizationInfoFragment fragment = new OrganizationInfoFragment();
		attachContactArgs(fragment, contactType, contactId, contactName, param4Phone);
		return fragment;
	}

	private void bindOrganization() {
		organization = Contact.getContactDetail(getActivity(), contactId, UserInfo.getInstance().getUserId());
		if (organization != null) {
			this.nameText.setText(organization.getName() != null ? organization.getName(): "");
		} else {
			this.nameText.setText("");
		}
	}
	
	/**
	 * A manager can always administer; anyone else only when checkRelation between the parent id
	 * and the user returns 1 or 2, so a result such as 0 yields false.
	 */
	protected boolean isAdministrable() {
		boolean result = true;
		if (!isManager) {
			int relation = ContactManager.checkRelation(getActivity(), parentName2, UserInfo.getInstance().getUserId(), false);
			if (relation != 2 && relation != 1)
				result = false;
		}
		return result;
	}

	protected void addChatButton(LayoutInflater inflater) {
		// Needs selfFound, which only loadMembers sets, so members must be loaded first; the
		// button id -11 is routed in onClick.
		if (selfFound && AppRecord.existsActive(getActivity(), "515151", UserInfo.getInstance().getUserId())) {
			addActionButton(inflater, getString(R.string.organization_info_action_chat),
	                -11, R.drawable.btn_blue);
		}
	}
	
	@Override
	protected String getNameLabel() { 
		return getString(R.string.organization_info_name); 
	}
	
	@Override
	protected String getParentNameLabel() {
		return getString(R.string.organization_info_parent_name);
	}
	
	@Override
	protected String getManagerLabel() { 
		return getString(R.string.organization_info_managers); 
	}
	
	@Override
	protected String getMemberLabel() { 
		return getString(R.string.organization_info_members);
	}
	
	@Override
	protected void onContentViewCreated(View view) {
		// Counts as unassigned only when the name equals the fixed label and the org id equals the
		// company id; unassigned organizations never get the edit button.
		if (organization != null && "未分配部门".equals(organization.getName()) &&  StringUtil.equalsNonNull(organization.getOrgId(), organization.getCompanyId()))
			isUnassigned = true;
		
		if (!isUnassigned && isAdministrable()) {
			UiUtils.setTitleRightButton(view, this).setText(R.string.edit);
		}
	}
	
	@Override
	public boolean onMemberClick(MemberGridView memberGridView, int flag, View view, Object obj) {
		boolean result = false;
		if(flag == 2) {
			Contact model = (Contact)obj;
			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(), model.getType(), model.getContactId(), model.getName(), model.getAvatar(), false);
			// Request code 8 makes onActivityResult reload both grids when the contact screen
			// returns OK.
			startActivityForResult(intent, 8);
			result = true;
		}
		
		return result;
	}
	
	@Override
	protected void loadContacts() {
		// Managers load before members; the scroll reset is posted so it runs after this call
		// finishes instead of during the reload.
		if (contactId != null) {
			loadManagers();
			loadMembers();
			reloadManagers();
			reloadMembers();
			memberGrid.post(new ScrollToTopRunnable(this));
			hideParentArrow();
		}
	}
	
	@Override
	protected boolean isObservingEnabled() {
		return true;
	}

	@Override
	protected void onDataPrepared() {
		managerGrid.setOnMemberClickListener(new MemberClickListener3(this));
		memberGrid.setOnMemberClickListener(this);
	}
	
	@Override
	protected void refreshAllGrids() { }

	@Override
	protected final void onContactChanged() { 
		reloadAll(); 
	}

	@Override
	protected final void onRefreshRequested() {
		reloadAll();
	}
	
	/**
	 * Hides the relation organization row and the name arrow and makes the parent and name rows
	 * unclickable; OrganizationManageFragment overrides this to make the name row editable.
	 */
	protected void hideParentArrow() {
		organizationItem.setVisibility(View.GONE);
		parentNameItem.setClickable(false);
		nameItem.findViewById(R.id.name_item_arrow).setVisibility(View.GONE);
		nameItem.setClickable(false);
	}
	
	@Override
	protected final ContactGridItemAdapter createManagerFilter() {
		return new ContactGridItemAdapter(false, managerGrid);
	}
	
	@Override 
	protected final ContactGridItemAdapter createMemberFilter() {
		return new ContactGridItemAdapter(false, memberGrid);
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		if (!readOnly) {
			addChatButton(LayoutInflater.from(getActivity()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results go straight to the superclass, so a cancelled screen causes no reload.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		switch (requestCode) {
		case 5:
			loadContactInfo();
			break;

		case 9:
			closeSelf();
			break;

		case 8:
			reloadMembers();
			reloadManagers();
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case -11:
			// The fragment back stack is popped before the chat screen starts; request code 9
			// closes this screen when chat returns OK.
			getFragmentManager().popBackStack();
			Intent intent = Chat.createIntent(getActivity(), contactId);
			startActivityForResult(intent, 9);

			break;

		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		
		// The right title button, set up in onContentViewCreated, opens the management fragment
		// for the same contact.
		case R.id.title_right_btn:
			OrganizationManageFragment fragment = OrganizationManageFragment.newInstance(contactType, contactId, contactName);
			UiUtils.addFragmentToContent(getFragmentManager(), fragment);
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (memberGrid != null) {
			// clearEditFlag is applied only when bit 4 of a grid's edit flags is set and its
			// adapter exists; flags 6 have bit 4 set, flags 3 do not.
			if (memberAdapter != null && (memberGrid.getEditFlags() & 4) != 0)
				MFContactGrid.clearEditFlag(memberGrid);
		}

		if (managerGrid != null) {
			if (managerAdapter != null && (managerGrid.getEditFlags() & 4) != 0)
				MFContactGrid.clearEditFlag(managerGrid);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		// Assigned before super.onViewCreated, so it is already set if that call leads to
		// hideParentArrow; the title count starts at 0 until loadMembers sets it.
		organizationItem = view.findViewById(R.id.relation_organization_item);
		UiUtils.setTitleTextOf(view, getString(R.string.organization_info_title_fmt, 0));
		super.onViewCreated(view, bundle);
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
	}
	
	private void bindParent() {
		if (organization != null) {
			String myId = UserInfo.getInstance().getUserId();
			nameItem.setBackgroundResource(R.drawable.bg_pref_item_top);
			parentNameItem.setVisibility(View.VISIBLE);
			// The parent is looked up by the organization's org id; if absent, the user's own
			// platform account and its short-name property stand in as the parent.
			Contact parentModel = Contact.getContactById(getActivity(), organization.getOrgId(), myId);
			if (parentModel != null) {
				parentNameText.setText(parentModel.getName() != null ? parentModel.getName() : "");
				parentName2 = parentModel.getContactId();
			} else {
				String myPlatformId = UserManager.getUserAccount(getActivity(), myId);
				ContactProperty property = null;
				if (!StringUtil.isEmpty(myPlatformId)) {
					property = ContactProperty.findByKey(getActivity(), myId, myPlatformId, "o_shortName");
				}

				if (property != null) {
					parentName2 = myPlatformId;
					parentNameText.setText(property.getValue() != null ? property.getValue() : "");
					parentNameItem.setVisibility(View.VISIBLE);
				} else {
					// With no parent at all, the parent row is hidden and the name row switches to
					// the single-item background.
					parentNameItem.setVisibility(View.GONE);
					nameItem.setBackgroundResource(R.drawable.bg_pref_item_single);
				}
			}
		}
	}
	
	protected final void loadMembers() {
		String myId = UserInfo.getInstance().getUserId();
		ArrayList<Contact> members = Contact.listChildContacts(getActivity(), contactId, myId, 1);
		if (members != null && !members.isEmpty()) {
			// Sorting by name first means that after the move below the user is first and the rest
			// stay in name order.
			Collections.sort(members, nameComparator);
			memberGrid.setContentShown(true);
			if (memberGrid.getVisibility() != View.VISIBLE) {
				memberGrid.setVisibility(View.VISIBLE);
			}

			// the current user is listed first
			for (Contact model: members) {
				if (StringUtil.equalsNonNull(model.getContactId(), myId)) {
					selfFound = true;
					// The removal during the for-each is followed at once by break, so the
					// iterator is not used after the list changes.
					members.remove(model);
					members.add(0, model);
					break;
				}
			}
			memberAdapter.setItems(members);
			memberGrid.setGridAdapter(memberAdapter);
			UiUtils.setTitleTextOf(getView(), getString(R.string.organization_info_title_fmt, members.size()));
		} else {
			UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
			memberAdapter.setItems((List) null);
			memberGrid.setGridAdapter(memberAdapter);
		}
	}

	protected final void loadManagers() {
		String myId = UserInfo.getInstance().getUserId();
		ArrayList<Contact> managers = Contact.listRelatedContacts(getActivity(), myId, contactId, "2");
		if (managers != null && !managers.isEmpty()) {
			for (Contact model: managers)
				if (myId.equals(model.getContactId())) {
					isManager = true;
				}
		}
		
		if (managers != null && !managers.isEmpty()) {
			Collections.sort(managers, nameComparator);
			managerGrid.setContentShown(true);
			if (managerGrid.getVisibility() != View.VISIBLE) {
				managerGrid.setVisibility(View.VISIBLE);
			}

			// memberCount receives the number of managers here, and 0 when there are none.
			memberCount = managers.size();
			managerAdapter.setItems(managers);
			managerGrid.setGridAdapter(managerAdapter);
		} else {
			UiUtils.setupEmptyContactGrid(getActivity(), managerGrid);
			// The empty case sets an empty list and refreshes here, while the non-empty case
			// relies on the caller's refresh.
			managerAdapter.setItems(new ArrayList());
			managerGrid.setGridAdapter(managerAdapter);
			managerGrid.refresh();
			memberCount = 0;
		}
	}
	
	protected void reloadMembers() {
		loadMembers();
		memberGrid.refresh();
	}

	protected void reloadManagers() {
		loadManagers();
		managerGrid.refresh();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.contact_info_organization;
	}

	@Override
	protected void loadContactInfo() {
		if (contactId != null) {
			bindOrganization();
			bindParent();
		}
	}
}
