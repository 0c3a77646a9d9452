/*
 * Creates a department from a name, a parent organization and an optional list of related
 * departments. Each value is picked in a child activity, whose result comes back in
 * onActivityResult under request codes 0, 1 and 2. userLevel, read in onActivityCreated, decides
 * whether the parent and relation rows can be edited; otherwise loadParentName supplies the
 * parent. Submitting checks the name, the parent and for a sibling of the same name, then calls
 * ContactManager.createDepartment. On error code 1 the reply to request 769 shows a toast, calls
 * AppMsgManager.sendRelationActor and closes the screen. Subclasses override the title, labels,
 * parent loading and result handling.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.ResultList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.RelationList;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/** Fragment for creating a new organization. */
public class OrganizationEditorFragment extends ProgressDialogFragment
                                        implements View.OnClickListener {
	
	/**
	 * Set from ContactManager.checkContactState in onActivityCreated; the value 2 enables parent
	 * and relation editing, and subclasses read it too.
	 */
	protected int userLevel;

	/**
	 * Id of the chosen parent; submitting or picking relations is refused while it is empty.
	 */
	private String parentId;

	protected TextView nameView, parentNameView;
	
	private TextView relationView;
	
	/**组织架构名*/
	protected String organizationName;
	
	/**组织架构父节点*/
	protected String parentDisplayName;
	
	/**关联部门息列表*/
	private ResultList relationData;

	/**
	 * Hook for subclasses; onViewCreated puts the returned text into the title bar.
	 */
	protected String getTitle() {
		return getString(R.string.new_organization_title);
	}

	protected String getNameKey() {
		return getString(R.string.organization_info_name);
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// Results that arrive after the fragment is detached are ignored, since getActivity would
		// be unavailable.
		if (isAdded()) {
            dismissProgress();

			int requestType = result.getRequest().getId();
			switch (requestType) {
				case 769:
					// Only error code 1 counts as success; the AppMsgManager instance is obtained
					// with the application context before sendRelationActor is called.
					if (result.getErrorCode() == 1) {
						showShortToast(R.string.new_organization_successful);
						AppMsgManager.getInstance(getActivity().getApplicationContext());
						UserInfo.getInstance().getUserId();
						AppMsgManager.sendRelationActor();
						finishWithResult(null);
					} else {
						showShortToast(R.string.new_organization_fail);
					}

					break;
			}
		}
	}

	protected String getParentNameKey() {
		return getString(R.string.organization_info_parent_name);
	}

	protected void loadParentName() {
		// The user's own organization contact is the source; if there is none, the parent stays
		// unset and must be picked.
		Contact contact = Contact.getOrgContact(getActivity(),UserInfo.getInstance().getUserId(),  UserInfo.getInstance().getUserId());
		if (contact == null) {
			return;
		}
		// At level 2 the company's o_shortName property is preferred, giving both parentId and the
		// shown name.
		if (userLevel == 2) {
			if (contact.getCompanyId() != null) {
				ContactProperty cp = ContactProperty
				        .findByKey(getActivity(),UserInfo.getInstance().getUserId(), contact.getCompanyId(), "o_shortName");
				if (cp != null) {
					parentId = cp.getContactId();
					parentDisplayName = cp.getValue();
				}

			}
		}

		// Fallback when no property was found: the user's own contact becomes the parent. The
		// unassigned-department placeholder, whose org id equals its company id, is skipped and
		// leaves the parent empty.
		if (parentId == null) {
			if ("未分配部门".equals(contact.getName())&&StringUtil.equalsNonNull(contact.getOrgId(), contact.getCompanyId())) {
				return;
			}
			parentId = contact.getContactId();
			parentDisplayName = contact.getName();
		}
		parentNameView.setText(parentDisplayName!=null?parentDisplayName:"");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before loadParentName, which reads it.
		userLevel = ContactManager.checkContactState(getActivity(), UserInfo
		        .getInstance().getUserId());
		if (userLevel == 2) {
			View view = getView();
			// 下级部门编辑
			view.findViewById(R.id.parent_name_item).setOnClickListener(this);
			view.findViewById(R.id.parent_item_arrow).setVisibility(
			        View.VISIBLE);
			// 关联部门编辑
			view.findViewById(R.id.relation_organization_item).setVisibility(
			        View.VISIBLE);
			view.findViewById(R.id.relation_department_item).setOnClickListener(
			        this);
		} else {
			// At other levels the parent row gets no click listener and is restyled as the bottom
			// row, keeping its padding.
			UiUtils.setBackgroundResKeepPadding(
			        getView().findViewById(R.id.parent_name_item),
			        R.drawable.bg_pref_item_bottom);
		}
		// Runs last because it needs userLevel and the parentNameView bound in onViewCreated.
		loadParentName();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK go to super and are not handled here.
		if (Activity.RESULT_OK != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 0:
				organizationName = data.getStringExtra("organization_name");
				nameView.setText(organizationName!=null?organizationName:"");
				break;
			// The relation picker returns JSON, which is parsed into relationData for submission
			// and shown as names joined by commas; contacts named A and B show as "A, B".
			case 1:{
				String relations = data
				        .getStringExtra("data");
				if (!StringUtil.isEmpty(relations)) {
					ResultList resultList = ResultList.fromJson(relations);
					if (1 == requestCode) {
						relationData = resultList;
					}
					// The chosen organisations show by name.
					StringBuilder names = new StringBuilder();
					ArrayList<Contact> chosen = resultList.getItems();
					if (chosen != null) {
						for (Contact c : chosen) {
							if (names.length() > 0) {
								names.append(", ");
							}
							names.append(c.getName());
						}
					}
					relationView.setText(names);
				}
				break;
			}
			// If the selected id equals the user's own account, the shown name comes from that
			// account's o_shortName property; otherwise it comes from the matching contact.
			case 2:{
				String selectedIds = data
				        .getStringExtra("selected_ids_out");
				if (!StringUtil.isEmpty(selectedIds)) {
					String myAccount = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
					String temp_Id=null;
					if(StringUtil.equalsNonNull(myAccount,selectedIds)){
						ContactProperty cp = ContactProperty.findByKey(getActivity(), 
								UserInfo.getInstance().getUserId(),myAccount !=null?myAccount:"" , "o_shortName");
						if (cp != null) {
							temp_Id=myAccount;
							parentDisplayName = cp.getValue();
						}
						
					}
					else{
					Contact c = Contact.getContactById(getActivity(), selectedIds, 
							UserInfo.getInstance().getUserId());
					if (c != null) {
						temp_Id=c.getContactId();
						parentDisplayName = c.getName();
					}
					}
					
					// When the resolved parent differs from the current one, the chosen relations
					// are cleared, because RelationList was opened with the old parent id.
					if (!StringUtil.equalsNonNull(parentId, temp_Id)) {
						parentId = temp_Id;
						if (relationData != null) {
                            relationData = null;
                            relationView.setText("");
						}
					}

					parentNameView.setText(parentDisplayName!=null?parentDisplayName:"");
				}
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_btn:
				getActivity().onBackPressed();
				break;
			case R.id.name_item:
				startActivityForResult(OrganizationManagementEditor.newOrganizationIntent(getActivity(), 
						parentId, organizationName, true), 0);
				break;
			case R.id.parent_name_item: {
				// The current parentId is passed as preselected and unassigned orgs are excluded;
				// company users get false for the final flag, everyone else true.
				boolean selectCompanyAccount=UserManager.isCompanyUser(getActivity(), 
						UserInfo.getInstance().getUserId());
				String[] selectedIds = {parentId};
				startActivityForResult(SelectContactList.withExcludeUnassignedOrg(
						SelectContactList.buildSelectionWithFlagsIntent
						(getActivity(), selectedIds, 
								getString(R.string.new_organization_higher_authorities), true, 
								selectCompanyAccount?false:true)), 2);
				break;
			}
			case R.id.title_right_btn:{
				// The checks run in order (name, parent, same-name sibling under the parent), and
				// the first one that fails shows its toast and stops.
				if (StringUtil.isEmpty(organizationName)) {
					showShortToast(R.string.edit_organization_name_err_empty_name);
					return;
				}
				if (StringUtil.isEmpty(parentId)) {
					showShortToast(R.string.new_organization_higher_authorities_err_empty);
					return;
				}
				if(ContactRelation.hasParentOfName(getActivity(),parentId,organizationName,UserInfo.getInstance().getUserId())){
					showShortToast(R.string.edit_organization_name_same_name_existed);
					return;
				}
				ContactManager contactManager=new ContactManager(getActivity());
				// Progress shows only if the request started; the reply comes back as request 769
				// in onDelayedResult.
				if (contactManager.createDepartment(organizationName,
						parentId,relationData,new WeakResultCallback(this))) {
					showProgressMessage(getString(R.string.submitting_data));
				}
				break;
			}
			case R.id.relation_department_item: {
				if (StringUtil.isEmpty(parentId)) {
					showShortToast(R.string.new_organization_please_level_department);
					return;
				}
				// At level 2 no company id is passed; at other levels the parent id is used as the
				// company id.
				String companyId = (userLevel == 2) ? null
				        : parentId;
				String[] selectedIds = null;
				// Previously chosen relations are passed as preselected ids; with none,
				// selectedIds stays null.
				if (relationData != null) {
					ArrayList<Contact> list = relationData.getItems();
					if (list != null && !list.isEmpty()) {
						selectedIds = new String[list.size()];
						int cnt = 0;
						for (Contact dp : list) {
							selectedIds[cnt++] = dp.getContactId();
						}
					}
				}

				Intent intent = RelationList.newIntent(getActivity(), selectedIds,
				        companyId, parentId);
				startActivityForResult(intent, 1);

				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_org, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Labels come from the getNameKey and getParentNameKey hooks. Only the name row is wired
		// here; the parent and relation rows are wired in onActivityCreated according to
		// userLevel.
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.name_key)).setText(getNameKey());
		((TextView) view.findViewById(R.id.parent_name_key))
		        .setText(getParentNameKey());

		nameView = (TextView) view.findViewById(R.id.name);
		parentNameView = (TextView) view.findViewById(R.id.parent_name);
		relationView = (TextView) view.findViewById(R.id.relation_department);

		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
		UiUtils.setTitleTextOf(view, getTitle());

		view.findViewById(R.id.name_item).setOnClickListener(this);
	}
}
