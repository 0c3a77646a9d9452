/*
 * Shows one area's name, parent, child-area count, properties and two contact grids, and serves as
 * the base that AreaEditFragment overrides. Arguments written by newInstance are read in onCreate,
 * views are bound in onViewCreated, and onActivityCreated registers three content observers that
 * share one InfoMessageHandler, which calls back onAreaDataChanged, onMemberDataChanged or
 * bindPropertyView; onDestroyView unregisters them. loadNodes reads the area's node relations once
 * and splits them into managers and members, each sorted by name with the signed-in user moved
 * first. Subclasses steer behavior through hooks such as reloadAll, bindParent, refreshAllGrids
 * and the two grid-tap handlers.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.db.NotificationDetailUris;
import cn.rallatra.mforce.logic.db.NotificationPushUris;
import cn.rallatra.mforce.logic.db.NotificationReadUris;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ViewNodeList;
import cn.rallatra.mforce.ui.view.PropertyView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Areas Info
 */
public class AreaInfoFragment extends OrganizationInfoFragment {

	/**
	 * From the app_id argument; used as the organization id for node state, child counts and
	 * bindOrganization, and stays null if the argument is absent.
	 */
	private String appId;

	private AreaContentObserver areaObserver;

	private MemberContentObserver memberObserver;

	private NodeContentObserver nodeObserver;

	/**
	 * From the meta_types argument; passed on to the property view, the edit screen and the
	 * child-area list.
	 */
	private String metaTypes;

	private PropertyView propertyView;

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment; the three observers share it and differ only in message code.
	 */
	private Handler handler = new InfoMessageHandler(this);

	private LinearLayout otherAreaItem;

	private TextView otherAreaText;

	/**
	 * Only rewritten when the area row is found, so a lookup miss keeps the previous value, false
	 * at first.
	 */
	private boolean hasChildren;

	/**
	 * Holds the ids of contacts loaded as managers; it stays null until a load returns rows and is
	 * not cleared by a later empty load.
	 */
	private ArrayList<String> memberNames;

	/**
	 * Container shown only while the area has at least one child.
	 */
	private LinearLayout gridOut;

	/**
	 * areaMemberCount goes into attachContactArgs; app_id and meta_types use the keys onCreate
	 * reads.
	 */
	public static AreaInfoFragment newInstance(int contactType,
			String contactId, String contactName, String appId,
			boolean areaMemberCount, String metaTypes) {
		AreaInfoFragment fragment = new AreaInfoFragment();
		attachContactArgs(fragment, contactType, contactId, contactName,
				areaMemberCount);
		Bundle args = fragment.getArguments();
		args.putString("app_id", appId);
		args.putString("meta_types", metaTypes);
		return fragment;
	}

	@Override
	protected void addChatButton(LayoutInflater li) {

	}

	private void loadNodes() {
		String userId = UserInfo.getInstance().getUserId();
		String orgId = contactId;

		// Node types 1 to 3 and relation filter "2" go to listNodeRelations; the loop below then
		// sorts the rows by contact type and relation.
		String[] nodeTypes = new String[] { "1", "2", "3" };

		ArrayList<Contact> members = Contact.listNodeRelations(
				getActivity(), orgId, userId, "2", nodeTypes);

		ArrayList<Contact> managers = new ArrayList<Contact>();
		ArrayList<Contact> allMembers = new ArrayList<Contact>();

		if (members != null && !members.isEmpty()) {
			// Rebuilt on each non-empty load, so it reflects only the latest managers.
			memberNames = new ArrayList<String>();
			for (Iterator<Contact> i = members.iterator(); i.hasNext();) {
				Contact matchedContact = i.next();

				// Only contacts of type 1 are kept: relation "2" makes a manager, "1" or "3" a
				// member, and other values are dropped; e.g. type 1 with relation "3" joins the
				// members, while a type 2 row is skipped.
				if (1 == matchedContact.getType()) {
					String relationType = matchedContact.getRelation();
					if ("2".equals(relationType)) {
						managers.add(matchedContact);
						memberNames.add(matchedContact.getContactId());
					} else if ("1".equals(relationType)
							|| "3".equals(relationType)) {
						allMembers.add(matchedContact);
					}
				}
			}
		}

		// Both grids are rebuilt even when the query returned nothing, so each shows its empty
		// state.
		updateManagerGrid(managers);
		updateMemberGrid(allMembers);
	}

	/**
	 * Sorts managers by nameComparator, moves the signed-in user to the front and records
	 * memberCount, which AreaEditFragment passes to the manager picker; a null or empty list shows
	 * the empty grid and resets memberCount to 0.
	 */
	private void updateManagerGrid(ArrayList<Contact> managers) {
		String userId = UserInfo.getInstance().getUserId();
		if (managers != null && !managers.isEmpty()) {
			// Sort the matched contacts
			Collections.sort(managers, nameComparator);

			managerGrid.setGridEnabled(true);

			if (managerGrid.getVisibility() != View.VISIBLE) {
				managerGrid.setVisibility(View.VISIBLE);
			}

			// Find the current user in the list
			for (Contact matchedContact : managers) {
				if (StringUtil.equalsNonNull(matchedContact.getContactId(),
						userId)) {
					selfFound = true;

					// The list is changed inside the for-each loop, so the break right after is
					// needed; another iteration would throw ConcurrentModificationException.
					managers.remove(matchedContact);
					managers.add(0, matchedContact);
					break;
				}
			}

			// Counts all managers including the user, e.g. 4 after loading four.
			memberCount = managers.size();

			managerAdapter.setItems(managers);

			// Reset the adapter
			managerGrid.setAdapter(managerAdapter);

		} else {
			UiUtils.setupEmptyContactGrid(getActivity(), managerGrid);
			// Items are cleared and the adapter set again so earlier contacts are not left on
			// screen.
			managerAdapter.setItems((List) null);
			managerGrid.setAdapter(managerAdapter);
			memberCount = 0;
		}
	}

	/**
	 * Same steps as updateManagerGrid for members, without touching memberCount.
	 */
	private void updateMemberGrid(ArrayList<Contact> allMembers) {
		String userId = UserInfo.getInstance().getUserId();
		if (allMembers != null && !allMembers.isEmpty()) {
			// Sort the matched contacts
			Collections.sort(allMembers, nameComparator);

			memberGrid.setGridEnabled(true);

			if (memberGrid.getVisibility() != View.VISIBLE) {
				memberGrid.setVisibility(View.VISIBLE);
			}

			// Find the current user in the list
			for (Contact matchedContact : allMembers) {
				if (StringUtil.equalsNonNull(matchedContact.getContactId(),
						userId)) {
					selfFound = true;

					// The break is needed for the same reason as in updateManagerGrid.
					allMembers.remove(matchedContact);
					allMembers.add(0, matchedContact);
					break;
				}
			}

			memberAdapter.setItems(allMembers);

			// Reset the adapter
			memberGrid.setAdapter(memberAdapter);

		} else {
			UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
			memberAdapter.setItems((List) null);
			memberGrid.setAdapter(memberAdapter);
		}
	}

	protected boolean reloadAll() {
		return false;
	}

	/**
	 * Reached from loadContactInfo and from message 2 of InfoMessageHandler; does nothing until
	 * onViewCreated has found the property view.
	 */
	protected final void bindPropertyView() {
		if (propertyView != null) {
			propertyView.setData(metaTypes, reloadAll(), UserInfo.getInstance()
					.getUserId(), contactId, this);
		}
	}

	/**
	 * Both change hooks reload the header fields and then the grids; AreaEditFragment's
	 * refreshAllGrids changes the second step.
	 */
	protected void onAreaDataChanged() {
		loadContactInfo();
		refreshAllGrids();
	}

	protected void onMemberDataChanged() {
		loadContactInfo();
		refreshAllGrids();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.node_info;
	}

	/**
	 * Shows the Edit title button when the user's node state in this organization is 2 or the user
	 * is among the loaded managers; otherwise only when this area is among the nodes reached from
	 * the user's relations.
	 */
	@Override
	protected void onContentViewCreated(View view) {
		String userId = UserInfo.getInstance().getUserId();
		if (NodeManager.queryNodeState(getActivity(), userId, this.appId) != 2
				&& (memberNames == null || !memberNames.contains(userId))) {
			FragmentActivity activity = getActivity();
			String appId = this.appId;
			ArrayList<String> nodeIds = null;
			List relations = ContactNode.queryContactsByRelation(activity, appId,
					userId, false);
			if (relations != null && !relations.isEmpty()) {
				ArrayList parentIds = NodeManager.extractIds(relations);
				if (parentIds != null && !parentIds.isEmpty()) {
					// Maps the user's relations to ids, loads the nodes with those ids and takes
					// their ids again; Edit appears only if contactId is one of those final ids.
					nodeIds = NodeManager.extractIds((List) ContactNode
							.queryContactsByIds(activity, (String[]) parentIds
									.toArray(new String[parentIds.size()]),
									appId, userId));
				}
			}
			// Editable if the current area is one of the user's nodes
			if (nodeIds != null && !nodeIds.isEmpty()
					&& nodeIds.contains(contactId)) {
				UiUtils.setTitleRightButton(view, this).setText(
						R.string.edit);
			}
		} else {
			UiUtils.setTitleRightButton(view, this).setText(R.string.edit);
		}
	}

	/**
	 * Manager-grid taps go to onGridItemClick and member-grid taps to onGridItemSelect, which is
	 * how AreaEditFragment's overrides are reached.
	 */
	@Override
	protected void onDataPrepared() {
		managerGrid.setGridActionListener(new GridActionListener(managerGrid,
				managerAdapter, new GridItemClickListener(this)));
		memberGrid.setGridActionListener(new GridActionListener(memberGrid,
				memberAdapter, new GridItemSelectListener(this)));
	}

	/**
	 * Index 2 opens the tapped contact's info screen; any other index returns false.
	 */
	protected boolean onGridItemSelect(int index, Object object) {
		boolean handled = false;
		if (index == 2) {
			Contact memberInfo = (Contact) object;
			String contactId = memberInfo.getContactId();
			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
					memberInfo.getType(), contactId, memberInfo.getName(),
					memberInfo.getAvatar(), false);
			startActivity(intent);
			handled = true;
		}

		return handled;
	}

	@Override
	protected final void loadContacts() {
		loadNodes();
	}

	/**
	 * Reloads data before refreshing each grid so the refresh draws the new lists.
	 */
	protected void refreshAllGrids() {
		loadNodes();
		managerGrid.refresh();
		memberGrid.refresh();
	}

	protected boolean onGridItemClick(int index, Object object) {
		boolean handled = false;
		if (index == 2) {
			Contact memberInfo = (Contact) object;
			String contactId = memberInfo.getContactId();
			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
					memberInfo.getType(), contactId, memberInfo.getName(),
					memberInfo.getAvatar(), false);
			startActivity(intent);
			handled = true;
		}

		return handled;
	}

	@Override
	protected final String getManagerLabel() {
		return getString(R.string.area_info_manager_title_text);
	}

	@Override
	protected final String getMemberLabel() {
		return getString(R.string.area_info_members_title_text);
	}

	@Override
	protected final String getNameLabel() {
		return getString(R.string.area_info_name_key);
	}

	@Override
	protected final String getParentNameLabel() {
		return getString(R.string.area_info_parent_name_key);
	}

	protected boolean bindParent() {
		return true;
	}

	/**
	 * Needs a non-empty contactId; reads the area, its parent and its child count for the
	 * signed-in user, then rebinds properties and shows the grid container only when there are
	 * children.
	 */
	@Override
	protected final void loadContactInfo() {
		if (!StringUtil.isEmpty(this.contactId)) {

			ContactNode area = ContactNode.findOrg(getActivity(),
					this.contactId, UserInfo.getInstance().getUserId());

			if (area != null) {
				this.contactName = area.getName();
				this.nameText.setText(this.contactName != null ? this.contactName
						: "");

				ContactNode room = ContactNode.findParentOrg(getActivity(),
						this.contactId, UserInfo.getInstance().getUserId());
				// When no parent is found, parentName, parentId and the parent text keep their
				// earlier values.
				if (room != null) {
					this.parentName = room.getName();
					this.parentId = room.getContactId();
					this.parentNameText
							.setText(this.parentName != null ? this.parentName
									: "");
				}

				int childrenCount = ContactNode.countChildren(getActivity(),
						this.contactId, UserInfo.getInstance().getUserId(),
						this.appId);
				// The child count is shown as plain text, e.g. "0" for an area with no children.
				this.otherAreaText.setText(String.valueOf(childrenCount));
				hasChildren = childrenCount > 0;
			}

			bindPropertyView();

			// Uses hasChildren even when the area lookup failed, so the previous value decides.
			if (!hasChildren) {
				gridOut.setVisibility(View.GONE);
			} else {
				gridOut.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected boolean isObservingEnabled() {
		return false;
	}

	public final String bindOrganization() {
		return this.appId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Observers need the activity's ContentResolver, so they are created and registered here
		// after super and unregistered in onDestroyView.
		areaObserver = new AreaContentObserver(handler);
		memberObserver = new MemberContentObserver(handler);
		nodeObserver = new NodeContentObserver(handler);

		// Register observers
		ContentResolver resolver = getActivity().getContentResolver();

		// Setting notifyForDescendants to true makes changes to URIs below each base URI also
		// fire. Each observer posts its own message code to handler.
		resolver.registerContentObserver(NotificationDetailUris.uri, true,
				areaObserver);
		resolver.registerContentObserver(NotificationReadUris.uri, true,
				memberObserver);
		resolver.registerContentObserver(NotificationPushUris.uri, true,
				nodeObserver);

		// Sync is requested only when bindParent is true; the reply goes to a WeakResultCallback
		// wrapping this fragment.
		if (this.bindParent()) {
			new NodeManager(getActivity()).requestSyncNode(contactId, UserInfo
					.getInstance().getUserId(), new WeakResultCallback(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn: {
			getActivity().onBackPressed();
		}
			break;
		case R.id.title_right_btn: {
			FragmentManager fm = getFragmentManager();
			// Opens the edit screen with this fragment's type, id, name, app id and meta types,
			// added through the fragment manager.
			Fragment fragment = AreaEditFragment.newInstance(this.contactType,
					this.contactId, this.contactName, this.appId, this.metaTypes);
			UiUtils.addFragmentToContent(fm, fragment);
		}
			break;
		case R.id.other_area_item: {
			FragmentActivity activity = getActivity();
			String areaId = this.contactId;
			String areaName = this.contactName;
			String orgId = this.appId;
			String userId = UserInfo.getInstance().getUserId();
			// Opens the child-area list for this area within the organization appId.
			Intent intent = ViewNodeList.newIntent(activity, areaId, areaName,
					orgId, 5, this.metaTypes);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Reads only the keys newInstance wrote; absent keys leave appId and metaTypes null.
		if (args != null) {
			if (args.containsKey("app_id")) {
				this.appId = args.getString("app_id");
			}
			if (args.containsKey("meta_types")) {
				this.metaTypes = args.getString("meta_types");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ContentResolver resolver = getActivity().getContentResolver();

		// Unregister observers
		if (areaObserver != null) {
			resolver.unregisterContentObserver(areaObserver);
		}

		if (memberObserver != null) {
			resolver.unregisterContentObserver(memberObserver);
		}

		if (nodeObserver != null) {
			resolver.unregisterContentObserver(nodeObserver);
		}

		if (propertyView != null) {
			propertyView.clear();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bind the title
		UiUtils.setTextViewRes(view, R.string.area_info_title);
		// Finds the child-area row, its count text, the property view and the grid container that
		// loadContactInfo and bindPropertyView use later; the child-area row routes taps to
		// onClick.
		this.otherAreaItem = (LinearLayout) view
				.findViewById(R.id.other_area_item);
		this.otherAreaText = (TextView) view.findViewById(R.id.other_area);
		this.otherAreaItem.setOnClickListener(this);

		this.propertyView = (PropertyView) view
				.findViewById(R.id.property_view);

		this.gridOut = (LinearLayout) view.findViewById(R.id.grid_out);
	}
}
