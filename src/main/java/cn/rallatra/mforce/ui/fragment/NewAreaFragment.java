/*
 * Creates an area node by reusing the organization editor's layout and name editing. It hides the
 * related-department row and lets the user pick a parent through SelectNodeList. Parent id, parent
 * name and app id arrive as fragment arguments in onCreate, and a selection result can replace
 * them. Saving wraps one type-4 Node in NodeInfo and NodeInfoHolder and passes it to
 * NodeManager.saveContactDetail. The reply for request 1536 closes the screen on error code 1 and
 * otherwise reports the error.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.Node;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class NewAreaFragment extends OrganizationEditorFragment {

	/**
	 * parentContactId is kept as a string and parsed to long only at save time; an empty value
	 * means the node gets no parent id.
	 */
	private String parentContactId, parentName, appId;

	/**
	 * The keys written here must match those read in onCreate.
	 */
	public static NewAreaFragment newInstance(String parentContactId,
	        String parentName, String appId) {
		NewAreaFragment newFragment = new NewAreaFragment();
		Bundle bundle = new Bundle();
		bundle.putString("parent_contact_id", parentContactId);
		bundle.putString("parent_name", parentName);
		bundle.putString("app_id", appId);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
    protected final String getTitle() {
		return getString(R.string.new_area_title);
	}

	@Override
    protected final String getNameKey() {
		return getString(R.string.new_area_name_key);
	}
	
	@Override
	protected final void onDelayedResult(Result result) {
		// The base class runs first, and for request 1536 its switch matches nothing, so only this
		// method reacts to the result.
		super.onDelayedResult(result);
		if (isAdded()) {
            dismissProgress();

			int requestType = result.getRequest().getId();
			switch (requestType) {
				case 1536:
					// Error code 1 counts as success; any other code is passed to NetworkUtils2
					// for display.
					if (result.getErrorCode() == 1) {
                        finishWithResult(null);
					} else {
						NetworkUtils2.handleResultError(getActivity(), result);
					}

					break;
				default:
					break;
			}
		}
	}
	@Override
    protected final String getParentNameKey() {
		return getString(R.string.new_area_parent_name_key);
	}

	@Override
    protected final void loadParentName() {
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// super sets userLevel, makes the parent row clickable only at level 2, and at that level
		// shows the relation row, which is hidden again below.
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// 修改background
		view.findViewById(R.id.parent_name_item).setBackgroundResource(
		        R.drawable.bg_pref_item_bottom);
		// 隐藏关联部门
		view.findViewById(R.id.relation_organization_item).setVisibility(
		        View.GONE);
		
		parentNameView.setText(parentName!=null?parentName:"");
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
		// Unlike the base class, this does not return on a non-OK result; super is called and the
		// switch still runs, and each case checks data for null.
		if (Activity.RESULT_OK != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
			case 0:
				if (data != null) {
					organizationName = data.getStringExtra("organization_name");
					nameView.setText(organizationName != null?organizationName:"");
				}
				break;
			// Request 3 is the SelectNodeList pick started from the parent row; it replaces both
			// the parent id and the shown name.
			case 3: {
				if (data != null) {
					parentName = data.getStringExtra("station_name");
					parentContactId = data.getStringExtra("station_id");
					parentNameView.setText(parentName != null?parentName:"");
				}
			}
				break;
			default:
		}
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_btn:
				getActivity().onBackPressed();
				break;
			case R.id.title_right_btn:
				// Validation order: a name is required first, then a parent unless userLevel is 2.
				if (StringUtil.isEmpty(organizationName)) {
					showShortToast(getString(R.string.edit_area_name_empty_err,
					        getString(R.string.edit_area_name_title)));
					return;
				}
				if (StringUtil.isEmpty(parentContactId)) {
					if(userLevel!=2){
						showShortToast(R.string.new_area_please_level_department);
						return;
					}
				}
				// When no account is found for the current user, nothing is submitted and no
				// message is shown.
				String myAccount = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
				if(!StringUtil.isEmpty(myAccount)){
					//提交数据
					long parentContractId=0l;
					if(!StringUtil.isEmpty(parentContactId))
						parentContractId=Long.parseLong(parentContactId);
					
					NodeManager nodeManager=new NodeManager(getActivity());
					// Long.parseLong throws NumberFormatException if the account string is not
					// numeric; the same applies to parentContactId above.
					long accountId = Long.parseLong(myAccount);
					NodeInfoHolder holder = new NodeInfoHolder();
					NodeInfo nodeInfo = new NodeInfo();
					List<Node> nodes = new ArrayList<Node>();
					Node node = new Node();
					node.setName(organizationName);
					if (parentContractId != 0l) {
						node.setParentId(parentContractId);
					}
					node.setAccountId(accountId);
					// node type 4: area
					node.setType(String.valueOf(4));
					nodes.add(node);
					nodeInfo.setNodes(nodes);
					holder.setNodeInfo(nodeInfo);
					// Progress shows only if saveContactDetail reports that the request started;
					// dismissProgress in onDelayedResult closes it when the reply arrives.
					if (nodeManager.saveContactDetail(holder, 
							UserInfo.getInstance().getUserId(), appId, new WeakResultCallback(this)))
						showProgressMessage(getString(R.string.submitting_data));
				}
				break;
			case R.id.name_item:
				// Request code 0 sends the edited name back to case 0 of onActivityResult.
				startActivityForResult(OrganizationManagementEditor.newAreaIntent(getActivity(), parentContactId, organizationName, true), 0);
				break;
			case R.id.parent_name_item:
				// Request code 3 routes the chosen node back to case 3 of onActivityResult.
				startActivityForResult(SelectNodeList.createIntent(getActivity(),
						4, true, getString(R.string.new_area_parent_name_title), 
						null, appId, false, null, null, getString(R.string.show_area_name)), 3);
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An argument key that is missing leaves the field null, which the display code turns into
		// an empty string.
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("parent_contact_id")) {
				parentContactId = b.getString("parent_contact_id");
			}
			if (b.containsKey("parent_name")) {
				parentName = b.getString("parent_name");
			}
			if (b.containsKey("app_id")) {
				appId = b.getString("app_id");
			}
		}
	}
	
}
