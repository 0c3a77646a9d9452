/*
 * Creates a customer contact or edits an existing one: it fills the form from the stored contact's
 * properties, relations and photos, sends each tapped row to an editor activity, and writes the
 * returned values back into the rows. Every editor or picker result comes back through
 * onActivityResult and sets resultChanged, which later decides whether leaving asks for
 * confirmation and whether saving an existing contact can be skipped. Saving takes two stages:
 * submitForm uploads photos one at a time, and each upload result (request 256) in onDelayedResult
 * calls submitForm again. Once every photo has a remote id, the contact and its relation changes
 * are sent through ContactManager. Save and delete outcomes return as requests 772, 774 and 777.
 * onViewCreated must bind the views and grid adapters before onActivityCreated reads the arguments
 * and calls loadContactData, which fills those grids.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.AreaDatabase;
import cn.rallatra.mforce.logic.AreaInfo;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.FileTransferManager;
import cn.rallatra.mforce.logic.UploadRecord;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.transport.data.FileInfo;
import cn.rallatra.mforce.logic.transport.data.FileResponse;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.CustomerInfoAddNew;
import cn.rallatra.mforce.ui.CustomerListFragment;
import cn.rallatra.mforce.ui.MultiTextEditor;
import cn.rallatra.mforce.ui.SelectArea;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.EditableMediaGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.GridDeleteClickListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.base.grid.MFEditableMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaActionListener;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.base.grid.PlaceholderGridAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EditCustomerFragment extends ProgressDialogFragment implements
		View.OnClickListener, BooleanChecker, MediaActionListener, MemberGridListener {
	private LinearLayout customFieldsLayout;
	int pendingIndex;
	private LinearLayout.LayoutParams buttonParams;
	private AlertDialog confirmDialog;
	/**
	 * Set on every RESULT_OK activity result and on grid deletions, and never cleared. Together
	 * with discardConfirmed it decides whether leaving asks for confirmation, and it decides
	 * whether the OK button saves an existing contact.
	 */
	boolean resultChanged;
	/**
	 * Set only by restoreSavedCard, so once the user confirms the discard, isSelectable stops
	 * showing the dialog.
	 */
	boolean discardConfirmed;
	private MFContactGrid memberGrid;
	private MFContactGrid managerGrid;
	private LinearLayout actionsLayout;
	private TextView nameView;
	/**
	 * Null unless the last click was on a custom field row. In that case it is customFieldsLayout,
	 * and the default branch of onActivityResult uses it to tell which container the request code
	 * indexes.
	 */
	private ViewGroup activeContainer;
	private TextView descView;
	private TextView phoneView;
	/**
	 * Members currently shown in the member grid. It is merged with picker results and becomes the
	 * source for the role "1" relations sent on save.
	 */
	ArrayList<Contact> members;
	private TextView areaView;
	private TextView addressView;
	private ViewGroup itemContainer;
	private TextView emailView;
	private TextView websiteView;
	/**
	 * Managers currently shown in the manager grid. The OK button refuses to save while this is
	 * empty.
	 */
	ArrayList<Contact> managers;
	private FileTransferManager uploader;
	private ArrayList<MetaData> customFields;
	/**
	 * Contact ids of the members loaded from the database when the form opened.
	 * buildMemberRequests compares the current members with these to find removals.
	 */
	private ArrayList<String> memberNames;
	ContactGridAdapter managerAdapter;
	/**
	 * Maps each loaded member's contact id to its relation id, which the deletion entries need.
	 */
	private HashMap<String, Long> memberIds;
	ContactGridAdapter memberAdapter;
	private String contactId;
	/**
	 * Maps each loaded manager's contact id to its relation id, filled alongside managerNames.
	 */
	private HashMap<String, Long> managerIds;
	/**
	 * Custom fields whose rows were cleared. They are sent with the save so that the stored values
	 * can be deleted.
	 */
	private ArrayList<MetaData> removedCustomFields;
	private ArrayList<String> managerNames;
	private boolean returnToIndex;
	private String appBehaviorId;
	private MFEditableMediaGrid mediaGrid;
	/**
	 * Snapshot of all media items taken when OK is pressed. Upload results write remote ids into
	 * these objects, and submitForm checks them to decide whether to upload or to save.
	 */
	private MediaItem[] mediaItems;
	private MediaListAdapter mediaAdapter;
	private ContactNameComparator sortComparator;

	/**
	 * Opens the form in edit mode. onActivityCreated loads the contact with this id, or closes the
	 * form if it is not found.
	 */
	public static EditCustomerFragment newForContact(String contactId) {
		Bundle args = new Bundle();
		args.putString("contact_id", contactId);
		EditCustomerFragment fragment = new EditCustomerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Opens the form with no arguments, so a new contact is created.
	 */
	public static EditCustomerFragment newInstance() {
		return new EditCustomerFragment();
	}

	/**
	 * Opens an add form. returnToIndex turns the left title button into a home button, and an
	 * appBehaviorId of "4040402" changes what happens after a successful save.
	 */
	public static EditCustomerFragment newForBehavior(boolean returnToIndex, String appBehaviorId) {
		Bundle args = new Bundle();
		args.putBoolean("return_to_index", returnToIndex);
		args.putString("app_behavior_id", appBehaviorId);
		EditCustomerFragment fragment = new EditCustomerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Yes on the discard dialog: the edits are dropped, so the next back press leaves without
	 * asking again.
	 */
	final void restoreSavedCard() {
		discardConfirmed = true;
	}

	/**
	 * A grid item was deleted, which changes the card like any picked result.
	 */
	final void onDeleteButtonClicked() {
		resultChanged = true;
	}

	private static ContactGridItemAdapter createGridHelper(MFContactGrid grid) {
		return new ContactGridItemAdapter(false, grid);
	}

	/**
	 * Returns true only when it has just shown the discard confirmation. A BackPressDialogListener
	 * bound to this fragment handles the dialog's buttons.
	 */
	@Override
	public boolean isSelectable() {
		boolean discardPached = false;
		// unsaved changes: ask before leaving
		if (!discardConfirmed && resultChanged) {
			confirmDialog = UiUtils.createConfirmDialog(getActivity(), new BackPressDialogListener(this));
			confirmDialog.show();
			discardPached = true;
		}
		return discardPached;
	}

	/**
	 * Builds the relation changes for a save. Each current manager (role "2") and member (role
	 * "1") is sent, with this contact as parent when editing. Every loaded id that is no longer
	 * present gets a deletion entry carrying its stored relation id and status "d". Example:
	 * managers loaded as A and B, now A and C, give entries for A, for C, and a deletion for
	 * managerIds[B].
	 */
	private List<RelationData> buildMemberRequests(ArrayList<Contact> managers, ArrayList<Contact> members) {
		List<RelationData> retList = new ArrayList<RelationData>();
		// The manager list, including its removals, is skipped when the list is empty. This never
		// happens on save, because the OK button requires at least one manager.
		if (managers != null && !managers.isEmpty()) {
			Iterator<Contact> iter = managers.iterator();
			Iterator<String> snameIter = managerNames.iterator();
			ArrayList<String> listId = new ArrayList<String>();
			ArrayList<String> removedList = new ArrayList<String>();
			while (iter.hasNext()) {
				RelationData rd = new RelationData();
				Contact c = iter.next();
				String id = c.getContactId();
				rd.setUserId(id);
				rd.setOrgRole("2");
				if (!StringUtil.isEmpty(contactId)) {
					rd.setParentId(contactId);
				}
				retList.add(rd);
				listId.add(id);
			}
			// managerNames holds the ids present at load time. Any of them missing from the
			// current list has been removed in the grid.
			while (snameIter.hasNext()) {
				String uId = snameIter.next();
				if (!listId.contains(uId))
					removedList.add(uId);
			}

			// relations that were removed are sent with status "d"
			for (String u : removedList) {
				RelationData rd = new RelationData();
				rd.setId(String.valueOf(managerIds.get(u)));
				rd.setStatus("d");
				retList.add(rd);
			}
		}

		// Unlike managers, an empty member list still runs the loop below, so the deletion entries
		// are produced when every loaded member has been removed.
		if (members != null) {
			Iterator<Contact> iter = members.iterator();
			Iterator<String> snameIter = memberNames.iterator();
			ArrayList<String> listId = new ArrayList<String>();
			ArrayList<String> removedList = new ArrayList<String>();
			while (iter.hasNext()) {
				RelationData rd = new RelationData();
				Contact c = iter.next();
				String id = c.getContactId();
				rd.setUserId(id);
				rd.setOrgRole("1");
				if (!StringUtil.isEmpty(contactId)) {
					rd.setParentId(contactId);
				}
				retList.add(rd);
				listId.add(id);
			}
			while (snameIter.hasNext()) {
				String uId = snameIter.next();
				if (!listId.contains(uId))
					removedList.add(uId);
			}

			for (String u : removedList) {
				RelationData rd = new RelationData();
				rd.setId(String.valueOf(memberIds.get(u)));
				rd.setStatus("d");
				retList.add(rd);
			}
		}

		return retList;
	}

	/**
	 * Acts only when the network is available and position equals 6. It opens the picture viewer
	 * on the tapped image and returns true when it handled the click.
	 */
	@Override
	public boolean onMemberClick(MemberGridView gridView, int position, View v, Object data) {
		boolean consumed = false;
		if (NetworkUtils2.isNetworkAvailable(getActivity()) && position == 6) {
			List<MediaItem> allItems = mediaAdapter.getItems();
			if (allItems != null && !allItems.isEmpty()) {
				ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
				int imgPos = 0;
				int clickedPos = 0;
				// Only picture items go to the viewer, so clickedPos counts pictures rather than
				// grid positions. Example: items [other, pic1, pic2] with data pic2 give images
				// [pic1, pic2] and clickedPos 1.
				for (MediaItem m : allItems) {
					if (m.getType() == MediaItem.TYPE_PICTURE) {
						ViewImagesFragment.Image currentImg = ViewImagesFragment.Image
								.fromGridItem(m);
						images.add(currentImg);
						// Reference comparison: data must be the same MediaItem object that the
						// adapter holds.
						if (m == data) {
							clickedPos = imgPos;
						}
						imgPos++;
					}
				}
				if (!images.isEmpty()) {
					Intent intent = ViewImages.createImagesIntent(getActivity(), images, clickedPos);
					intent = ViewImages.enableSave(intent);
					intent = ViewImages.setTitleBarStrategy(intent, 9);
					startActivity(intent);
					consumed = true;
				}
			} else {
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * The row index in customFieldsLayout is used directly as the list index, so the rows and
	 * customFields must stay in the same order. Nothing happens when the list is missing or empty.
	 */
	private void updateCustomField(int position, String key, String value) {
		if (customFields == null || customFields.isEmpty())
			return;
		MetaData customField = customFields.get(position);
		if (customField != null) {
			customField.setKey(key);
			customField.setObj(value);
		}
	}

	/**
	 * Rows are added only for non-empty values. Child 0 holds the key and child 1 the value, a
	 * layout that onClick and onActivityResult rely on. Clicks on a row reach the default branch
	 * of onClick.
	 */
	private void addCustomFieldView(LayoutInflater inflater, String key, String value) {
		if (!StringUtil.isEmpty(value)) {
			View customItem = inflater.inflate(R.layout.user_info_other_view_item, customFieldsLayout, false);
			final TextView keyText = (TextView) customItem.findViewById(R.id.key);
			final TextView valueText = (TextView) customItem.findViewById(R.id.value);
			valueText.setGravity(Gravity.RIGHT);
			keyText.setText(key);
			valueText.setText(value);
			customItem.setOnClickListener(this);
			customFieldsLayout.addView(customItem);
		}
	}

	/**
	 * Dispatches background results by request id. Results arriving after the fragment has been
	 * detached are ignored, so that no views or dialogs are touched.
	 */
	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		if (!isAdded())
			return;
		Request request = result.getRequest();
		switch (request.getId()) {
		// contact saved
		case 772: {
			dismissProgress();
			// An error code of 1 means success. On failure the form stays open with its edits, so
			// the user can retry.
			if (result.getErrorCode() == 1) {
				showLongToast(contactId != null ? R.string.edit_customer_edit_successful
						: R.string.edit_customer_add_successful);
				// In the "4040402" flow the form never calls finishWithResult. It shows the
				// customer list for behaviour "4040401" only when that behaviour record exists for
				// the user, and otherwise just returns.
				if ("4040402".equals(appBehaviorId)) {
					if (BehaviorRecord
							.exists(getActivity(), "4040401", UserInfo.getInstance().getUserId())) {
						UiUtils.replaceContentFragment(getFragmentManager(),
								CustomerListFragment.newInstanceForBehavior("4040401"));
					}
					return;
				}
				finishWithResult(null);
			} else {
				showLongToast(R.string.edit_customer_err_save_failed);
			}
			break;
		}
		// contact deleted
		case 777: {
			dismissProgress();
			// On success the caller receives an intent with delete_success set to true.
			if (result.getErrorCode() == 1) {
				showShortToast(R.string.organization_info_delete_successful);
				Intent intent = new Intent();
				intent.putExtra("delete_success", true);
				finishWithResult(intent);
			} else {
				showShortToast(R.string.organization_info_delete_failed);
			}
			break;
		}
		// photo uploaded: remember its id and continue submitting
		case 256: {
			UploadRecord transRequest = null;
			// The upload counts only when the status is 2, the response code is 1 and the file
			// carries an id. Anything else falls through to the failure toast.
			if (result.getStatus() == 2) {
				FileResponse fileResp = (FileResponse) result.getData();
				final FileInfo info = fileResp != null && 1 == fileResp.getCode() ? fileResp
						.getFile() : null;
				if (info != null && info.getId() != null) {
					String obj = info.getId();
					MediaItem[] items = mediaItems;
					if (items != null && items.length > 0) {
						// The request's data is the UploadRecord of the finished upload. Every
						// snapshot item with the same local path receives the remote id as its
						// source URL.
						transRequest = (UploadRecord) request.getData();
						String path = transRequest.getFilePath();
						for (MediaItem item : items) {
							if (StringUtil.equalsNonNull(item.getPath(), path)) {
								item.setSourceUrl(obj);
							}
						}
					}
					// Calling submitForm again either uploads the next photo that has no source
					// URL or sends the contact. The progress dialog therefore stays up for the
					// whole chain and is dismissed only on failure or on the final result. The
					// break skips the failure toast below.
					submitForm();
					break;
				}
			}
			showShortToast(R.string.edit_customer_err_save_failed);
			dismissProgress();
			break;
		}
		// contact saved
		case 774:
			// Handled the same way as 772.
			dismissProgress();
			if (result.getErrorCode() == 1) {
				showLongToast(contactId != null ? R.string.edit_customer_edit_successful
						: R.string.edit_customer_add_successful);
				if ("4040402".equals(appBehaviorId)) {
					if (BehaviorRecord
							.exists(getActivity(), "4040401", UserInfo.getInstance().getUserId())) {
						UiUtils.replaceContentFragment(getFragmentManager(),
								CustomerListFragment.newInstanceForBehavior("4040401"));
					}
					return;
				}
				finishWithResult(null);
			} else {
				showLongToast(R.string.edit_customer_err_save_failed);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when applyItemSelection returns false, and in that case it also refreshes the grid
	 * itself. The flag arithmetic is explained in the comment below.
	 */
	protected void refreshManagerGrid() {
		if (!MFContactGrid.applyItemSelection(managerGrid, managerAdapter)) {
			int count = managerAdapter.getCount();
			int pos = managerGrid.getGridFlags();
			// These are bit flags on getGridFlags. With three or more managers, bit 2 is
			// set and bit 1 cleared; otherwise both are set. Example: pos 0 with 3 managers
			// becomes 2, and with 2 managers becomes 3. This runs only when isAdapterSet reports
			// false.
			if (count >= 3) {
				pos |= 2;
				pos &= ~1;
			} else {
				pos |= 2;
				pos |= 1;
			}
			managerGrid.setGridFlags(pos);
			managerGrid.refresh();
		}
	}

	/**
	 * Sets bits 1 and 2 whatever the count (flags 0 become 3), and, unlike the manager grid,
	 * refreshes in every case.
	 */
	protected void refreshMemberGrid() {
		if (!MFContactGrid.applyItemSelection(memberGrid, memberAdapter)) {
			int pos = memberGrid.getGridFlags();
			pos |= 1;
			pos |= 2;
			memberGrid.setGridFlags(pos);
		}
		memberGrid.refresh();
	}

	/**
	 * Appends to base the picked contacts whose ids are not already in it, then empties belted and
	 * returns base itself, changed in place. Example: base [A, B] and belted [B, C] give base [A,
	 * B, C] and belted []. With an empty belted, base is returned even if null. With an empty
	 * base, belted is returned as it is, without removing duplicates among its own entries.
	 */
	private static ArrayList<Contact> mergeContacts(ArrayList<Contact> base, ArrayList<Contact> belted) {
		if (belted == null || belted.isEmpty()) {
			return base;
		} else {
			if (base == null || base.isEmpty()) {
				return belted;
			} else {
				Iterator<Contact> iterBase = base.iterator();
				while (iterBase.hasNext()) {
					Contact manager = iterBase.next();
					String uidManager = manager != null ? manager.getContactId() : null;
					Iterator<Contact> iterBelted = belted.iterator();
					while (iterBelted.hasNext()) {
						Contact added = iterBelted.next();
						if (StringUtil.equalsNonNull(uidManager, added != null ? added.getContactId() : null)) {
							iterBelted.remove();
						}
					}
				}
				base.addAll(belted);
				belted.clear();
				return base;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results go to the superclass and leave resultChanged untouched.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// Every successful result, media picks included, counts as an edit for the discard
			// check and for the save decision.
			resultChanged = true;
			final Context appCtx = getActivity();
			String userId = UserInfo.getInstance().getUserId();
			switch (requestCode) {
			// managers picked
			case 101: {
				String[] ids = data.getStringArrayExtra("selected_ids_out");
				// The picked ids are resolved to local contacts of types 1 and 13. If none
				// resolve, the grid is left as it was.
				ArrayList<Contact> added = Contact.listContactsByTypes(appCtx, userId, ids, new int[] { 1, 13 });
				if (added != null && !added.isEmpty()) {
					managers = mergeContacts(managers, added);
					populateManagers(managers);
					refreshManagerGrid();
				}
				break;
			}
			// members picked
			case 102: {
				String[] ids = data.getStringArrayExtra("selected_ids_out");
				ArrayList<Contact> added = Contact.listContactsByTypes(appCtx, userId, ids, new int[] { 1, 13 });
				if (added != null && !added.isEmpty()) {
					members = mergeContacts(members, added);
					populateMembers(members);
					refreshMemberGrid();
				}
				break;
			}
			// area picked: show the full path from the top area down
			case 100: {
				// Walks the parent chain and inserts each parent at the front, so the list runs
				// from the top area down to the picked one. The walk stops when a parent id is
				// null or cannot be found. Example: C under B under A gives "A B C". An unknown
				// area id leaves the view unchanged.
				String aId = data.getStringExtra("area_id");
				Context appContext = appCtx.getApplicationContext();
				AreaInfo area = AreaDatabase.getArea(appContext, aId);
				if (area != null) {
					String pid = area.getParentAreaId();
					if (StringUtil.isEmpty(pid)) {
						final String name = area.getName();
						areaView.setText(name != null ? name : "");
					} else {
						ArrayList<AreaInfo> tree = new ArrayList<AreaInfo>();
						tree.add(area);
						while (pid != null) {
							AreaInfo pa = AreaDatabase.getArea(appContext, pid);
							if (pa != null) {
								tree.add(0, pa);
								pid = pa.getParentAreaId();
							} else
								pid = null;
						}

						StringBuilder address = new StringBuilder();
						for (AreaInfo info : tree) {
							address.append(info.getName()).append(' ');
						}
						// Removes the trailing space left by the last name. The list always has at
						// least one entry here.
						address.deleteCharAt(address.length() - 1);
						areaView.setText(address.toString());
						tree.clear();
					}
				}
				break;
			}
			// new custom field
			case 103:
				// field_type falls back to "o_custom". The row and the list entry are both added
				// only for non-empty values, which keeps the row index and the list index aligned.
				String key = data.getStringExtra("title");
				String value = data.getStringExtra("text");
				String meta = data.getStringExtra("field_type");
				if (StringUtil.isEmpty(meta))
					meta = "o_custom";
				addCustomFieldView(LayoutInflater.from(getActivity()), key, value);
				if (customFields == null) {
					customFields = new ArrayList<MetaData>();
				}
				if (!StringUtil.isEmpty(value))
					customFields.add(new MetaData(meta, value, key));
				break;
			case 104:
			case 105: {
				if (mediaGrid != null) {
					switch (requestCode) {
					case 104: {
						mediaGrid.onPickerResult(resultCode, data);
						break;
					}
					case 105: {
						mediaGrid.onCameraResult(resultCode, data);
						break;
					}
					}
				}
				break;
			}
			// Any other request code is the row index sent by onClick or startPhoneEditor, so row
			// indexes must not equal the fixed codes 100 to 105.
			default:
				// any other request code is the index of the edited row
				String tag = "";
				String val = "";
				TextView textView;
				if (data.hasExtra("text")) {
					textView = null;
					// A custom row updates both the value view and customFields, keeping the row's
					// current key. Any other row updates child 1 of the matching row in
					// itemContainer.
					if (activeContainer != null && activeContainer == customFieldsLayout) {
						textView = (TextView) ((ViewGroup) customFieldsLayout.getChildAt(requestCode)).getChildAt(1);
						updateCustomField(
								requestCode,
								((TextView) ((ViewGroup) customFieldsLayout.getChildAt(requestCode)).getChildAt(0))
										.getText().toString(), data.getStringExtra("text"));
					} else
						textView = (TextView) ((ViewGroup) itemContainer.getChildAt(requestCode)).getChildAt(1);
					if (textView != null)
						textView.setText(data.getStringExtra("text"));
				} else {
					if (data.hasExtra("title") && data.hasExtra("text")) {
						tag = data.getStringExtra("title");
						val = data.getStringExtra("text");
					}

					updateCustomField(requestCode, tag, val);
					// With an empty key or value the row is removed, and its field moves to
					// removedCustomFields so that the save can delete it. The bounds check covers
					// rows that have no list entry.
					if (!StringUtil.isEmpty(tag) && !StringUtil.isEmpty(val)) {
						((TextView) ((ViewGroup) customFieldsLayout.getChildAt(requestCode)).getChildAt(0))
								.setText(tag);
						((TextView) ((ViewGroup) customFieldsLayout.getChildAt(requestCode)).getChildAt(1))
								.setText(val);
					} else {
						customFieldsLayout.removeViewAt(requestCode);
						if (customFields != null && (customFields.size() - 1 >= requestCode)) {
							if (removedCustomFields == null) {
								removedCustomFields = new ArrayList<MetaData>();
							}
							removedCustomFields.add(customFields.get(requestCode));
							customFields.remove(requestCode);
						}
					}
				}
			}
		}
	}

	/**
	 * Sorts with sortComparator, then moves the current user to the front. The list is changed in
	 * place, and it is the same list held in managers. An empty or null list shows the empty grid
	 * with no items.
	 */
	private void populateManagers(ArrayList<Contact> list) {
		String me = UserInfo.getInstance().getUserId();
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, sortComparator);
			managerGrid.setExpandHeight(true);
			if (managerGrid.getVisibility() != View.VISIBLE) {
				managerGrid.setVisibility(View.VISIBLE);
			}
			// the current user goes first
			for (Contact cc : list) {
				if (StringUtil.equalsNonNull(cc.getContactId(), me)) {
					list.remove(cc);
					list.add(0, cc);
					// Leaving the for-each right after changing the list avoids the
					// ConcurrentModificationException its iterator would throw on the next step.
					break;
				}
			}
			managerAdapter.setItems(list);
			managerGrid.setAdapter(managerAdapter);
		} else {
			UiUtils.setupEmptyContactGrid(getActivity(), managerGrid);
			managerAdapter.setItems(new ArrayList<Contact>());
			managerGrid.setAdapter(managerAdapter);
		}
	}

	/**
	 * Same steps as populateManagers, applied to the member grid and adapter.
	 */
	private void populateMembers(ArrayList<Contact> list) {
		String me = UserInfo.getInstance().getUserId();
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, sortComparator);
			memberGrid.setExpandHeight(true);
			if (memberGrid.getVisibility() != View.VISIBLE) {
				memberGrid.setVisibility(View.VISIBLE);
			}
			// the current user goes first
			for (Contact cc : list) {
				if (StringUtil.equalsNonNull(cc.getContactId(), me)) {
					list.remove(cc);
					list.add(0, cc);
					break;
				}
			}
			memberAdapter.setItems(list);
			memberGrid.setAdapter(memberAdapter);
		} else {
			UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
			memberAdapter.setItems(new ArrayList<Contact>());
			memberGrid.setAdapter(memberAdapter);
		}
	}

	/**
	 * For a new contact only, appends the current user, built from the user's ContactRecord, when
	 * no entry already has that id. Because loadContactData passes the managers field, a new
	 * customer starts with the user as manager and passes the non-empty manager check on save. A
	 * null argument yields a new list that is not stored in any field.
	 */
	private ArrayList<Contact> addSelfIfMissing(ArrayList<Contact> list) {
		Context appCtx = getActivity();
		String me = UserInfo.getInstance().getUserId();
		if (list == null) {
			list = new ArrayList<Contact>();
		}
		boolean unshiftPendingContact = true;
		for (Contact c : list) {
			// The flag ends up false as soon as any non-null entry matches the user, and later
			// entries cannot set it back.
			unshiftPendingContact = c != null && StringUtil.equalsNonNull(me, c.getContactId()) ? false
					: unshiftPendingContact;
		}
		if (unshiftPendingContact && contactId == null) {
			ContactRecord record = ContactRecord.findByUserId(appCtx, me);
			if (record != null) {
				Contact pendingMeta = new Contact();
				pendingMeta.setContactId(me);
				pendingMeta.setUserId(me);
				pendingMeta.setType(record.getType());
				pendingMeta.setAvatar(record.getAvatar());
				pendingMeta.setName(record.getName());
				list.add(pendingMeta);
			}
		}
		return list;
	}

	/**
	 * Creates any missing collections, then splits the stored role "1" and role "2" relations of
	 * the edited contact into members and managers. It records their ids and relation ids as the
	 * baseline that buildMemberRequests compares against on save. It must run after
	 * onActivityCreated has set contactId, because in add mode it loads nothing.
	 */
	private void loadContactData() {
		if (sortComparator == null) {
			sortComparator = new ContactNameComparator();
		}
		if (managers == null) {
			managers = new ArrayList<Contact>();
		}
		if (members == null) {
			members = new ArrayList<Contact>();
		}
		if (managerNames == null) {
			managerNames = new ArrayList<String>();
		}

		if (memberNames == null) {
			memberNames = new ArrayList<String>();
		}

		if (managerIds == null) {
			managerIds = new HashMap<String, Long>();
		}

		if (memberIds == null) {
			memberIds = new HashMap<String, Long>();
		}

		// relation "2" is a manager, "1" a member
		String[] orgRoles = { "1", "2" };
		ArrayList<Contact> list = null;
		if (!StringUtil.isEmpty(contactId))
			list = Contact.listByIds(getActivity(), contactId, UserInfo.getInstance().getUserId(), orgRoles);

		if (list != null && !list.isEmpty()) {
			for (Contact contact : list) {
				String uid = contact.getContactId();
				long id = contact.getRelationId();
				String orgRole = contact.getRelation();
				if ("2".equals(orgRole)) {
					managers.add(contact);
					managerNames.add(uid);
					managerIds.put(uid, id);
				} else if ("1".equals(orgRole)) {
					members.add(contact);
					memberNames.add(uid);
					memberIds.put(uid, id);
				}
			}
		}
		// addSelfIfMissing returns the same managers object here, because the list was created
		// above.
		populateManagers(addSelfIfMissing(managers));
		populateMembers(members);
		refreshManagerGrid();
		refreshMemberGrid();
	}

	@Override
	public void onClick(View view) {
		int maxLen = 400;
		final Context appCtx = getActivity();
		// Cleared on every click, so only the custom-row branch leaves it set for the following
		// result.
		activeContainer = null;
		int viewId = view.getId();
		switch (viewId) {
		// delete button
		case -1: {
			boolean hasTrades = Contact.hasContact(appCtx, 5, UserInfo.getInstance().getUserId(),
					contactId);
			if (hasTrades) {
				showShortToast(R.string.customer_info_delete_err_tip);
			} else {
				final String id = contactId;
				AlertDialog dialog = UiUtils.createDialog(appCtx);
				dialog.setTitle(R.string.tip);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessage(getString(R.string.customer_info_delete_tip));
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
						(DialogInterface.OnClickListener) null);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new SubmitDialogListener(this,
						id));
				dialog.show();
			}
			break;
		}
		case R.id.name_item:
		case R.id.desc_item:
		case R.id.email_item:
		case R.id.website_item:
		case R.id.address_item: {
			// The name row gets a single line with an input hint. Description, website and address
			// get three lines, and email is capped at 64 characters. Every other row keeps the
			// default cap of 400.
			int lines;
			int breakLine;
			switch (viewId) {
			case R.id.name_item: {
				lines = 1;
				breakLine = 0;
				break;
			}
			case R.id.desc_item:
			case R.id.website_item:
			case R.id.address_item: {
				lines = 3;
				breakLine = 1;
				break;
			}
			case R.id.email_item: {
				maxLen = 64;
				lines = 1;
				breakLine = 1;
				break;
			}
			default: {
				maxLen = 32;
				lines = 1;
				breakLine = 1;
				break;
			}
			}
			ViewGroup item = (ViewGroup) view;
			String title = ((TextView) item.getChildAt(0)).getText().toString();
			String text = ((TextView) item.getChildAt(1)).getText().toString();
			// The row's index in itemContainer is the request code, so the default branch of
			// onActivityResult writes the text back into the same row.
			int position = itemContainer.indexOfChild(view);
			String hint = null;
			if (breakLine == 0) {
				hint = getString(R.string.hint_input_what, title);
			}
			Intent intent;
			intent = SingleTextEditor.newLinedIntent(appCtx, title, text, hint, lines, maxLen);
			startActivityForResult(intent, position);
			break;
		}
		case R.id.phone_num_item:
			startPhoneEditor(((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString(),
					itemContainer.indexOfChild(view));
			break;
		case R.id.area_item:
			startActivityForResult(SelectArea.newIntent(appCtx), 100);
			break;
		case R.id.add_new_item:
			startActivityForResult(
					CustomerInfoAddNew.createIntent(getActivity(),
							getString(R.string.edit_customer_new_custom_title)), 103);
			break;
		case R.id.title_left_btn: {
			if (returnToIndex) {
				UserAppListFragment.attachMenu(this);
			} else {
				getActivity().onBackPressed();
			}
			break;
		}
		case R.id.title_right_btn: {
			// An existing contact with no edits simply closes without a request. New contacts
			// always go through validation and the save.
			if (!resultChanged && contactId != null) {
				finishWithResult(null);
			} else {
				String name = nameView.getText().toString().trim();
				if (name.length() > 0) {
					if (managers == null || managers.isEmpty()) {
						showShortToast(R.string.edit_customer_err_empty_to);
					} else {
						// Snapshots the media before submitting, so that the upload results can
						// record remote ids on these items.
						mediaItems = mediaAdapter.getAllItems();
						UiUtil.hideSoftInput(getActivity(), getView());
						showProgressMessage(getString(R.string.submitting_data));
						submitForm();
					}
				} else {
					showShortToast(R.string.edit_customer_err_empty_name);
				}
			}
			break;
		}
		default:
			// a custom field row
			ViewGroup item;
			String title;
			String text;
			int index;
			String metaKey, subMeta;
			metaKey = subMeta = null;
			activeContainer = customFieldsLayout;
			item = (ViewGroup) view;
			title = ((TextView) item.getChildAt(0)).getText().toString();
			text = ((TextView) item.getChildAt(1)).getText().toString();
			index = activeContainer.indexOfChild(view);
			// Rows beyond the end of customFields get no type, so they fall through to the text
			// editor.
			if (customFields != null && (customFields.size() - 1 >= index)) {
				metaKey = customFields.get(index).getMetaType();
				subMeta = customFields.get(index).getKey();
			}

			if ("o_phone".equals(metaKey) && !StringUtil.isEmpty(subMeta)) {
				startPhoneEditor(text, index);
			} else {
				Intent intent = MultiTextEditor.createIntent(appCtx, title, title, text);
				startActivityForResult(intent, index);
			}
			break;
		}
	}

	/**
	 * Uses the same request-code-as-index scheme as the other editors, so the result is handled by
	 * the default branch of onActivityResult.
	 */
	private void startPhoneEditor(String phoneNum, int index) {
		String title = getString(R.string.edit_customer_phone_num);
		Intent intent = SingleTextEditor.newNoByteLengthIntent(getActivity(), title, phoneNum);
		startActivityForResult(intent, index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_customer, container, false);
	}

	/**
	 * Dismisses a confirmation dialog that is still showing so that it does not outlive the view,
	 * and empties the lists so that a recreated view starts from fresh data.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
		if (managers != null) {
			managers.clear();
		}
		if (members != null) {
			members.clear();
		}
		if (customFields != null)
			customFields.clear();
		if (removedCustomFields != null)
			removedCustomFields.clear();
		if (mediaGrid != null)
			mediaGrid.refreshMedia();
	}

	/**
	 * Binds the fixed rows and the title buttons to onClick, and gives each contact grid its
	 * adapter with a click listener wrapped in DeleteAwareClickListener, an action listener and an
	 * item listener. The adapter fields set here must exist before onActivityCreated fills the
	 * grids.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
		view.findViewById(R.id.name_item).setOnClickListener(this);
		view.findViewById(R.id.desc_item).setOnClickListener(this);
		view.findViewById(R.id.phone_num_item).setOnClickListener(this);
		view.findViewById(R.id.email_item).setOnClickListener(this);
		view.findViewById(R.id.area_item).setOnClickListener(this);
		view.findViewById(R.id.website_item).setOnClickListener(this);
		view.findViewById(R.id.address_item).setOnClickListener(this);
		view.findViewById(R.id.add_new_item).setOnClickListener(this);
		
		actionsLayout = (LinearLayout) view.findViewById(R.id.actions);

		customFieldsLayout = (LinearLayout) view.findViewById(R.id.custom_add);

		managerGrid = (MFContactGrid) view.findViewById(R.id.managers);
		memberGrid = (MFContactGrid) view.findViewById(R.id.members);
		nameView = (TextView) view.findViewById(R.id.name);
		descView = (TextView) view.findViewById(R.id.desc);
		phoneView = (TextView) view.findViewById(R.id.phone_num);
		emailView = (TextView) view.findViewById(R.id.email);
		areaView = (TextView) view.findViewById(R.id.area);
		websiteView = (TextView) view.findViewById(R.id.website);
		addressView = (TextView) view.findViewById(R.id.address);
		itemContainer = (ViewGroup) view.findViewById(R.id.page);

		ContactGridAdapter adapter = new ContactGridAdapter();
		adapter.setClickListener(new DeleteAwareClickListener(this, new GridClickListener<>(managerGrid, adapter),
				managerGrid));
		managerAdapter = adapter;
		managerGrid.setGridHelper(createGridHelper(managerGrid));
		managerGrid.setExpandHeight(true);
		managerGrid.setActionListener(new GridActionListener(managerGrid, managerAdapter,
				new PrimaryMemberGridListener(this)));
		managerGrid.setListener(new RemoveFirstItemListener(this));

		ContactGridAdapter memberAdapter2 = new ContactGridAdapter();
		memberAdapter2.setClickListener(new DeleteAwareClickListener(this, new GridClickListener<>(memberGrid,
				memberAdapter2), memberGrid));
		memberAdapter = memberAdapter2;
		memberGrid.setGridHelper(createGridHelper(memberGrid));
		memberGrid.setExpandHeight(true);
		memberGrid.setActionListener(new GridActionListener(memberGrid, memberAdapter,
				new SecondaryMemberGridListener(this)));
		memberGrid.setListener(new RemoveSecondItemListener(this));

		mediaGrid = (MFEditableMediaGrid) view.findViewById(R.id.media_grid);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mediaGrid.setAddEnabled(true);
		mediaGrid.setCallback(new PlaceholderGridAdapter());
		mediaGrid.setListener(this);
		mediaGrid.setHost(this);

		mediaAdapter = new MediaListAdapter(getActivity());
		mediaGrid.setUploader(mediaAdapter);
		// The media grid accepts a single photo, and its delete clicks pass through
		// DeleteAwareClickListener like the contact grids.
		mediaGrid.setMaxCount(1);

		EditableMediaGridAdapter e = new EditableMediaGridAdapter(getActivity(), mediaGrid, mediaAdapter, this);
		e.setEditable(true);
		mediaGrid.setGridAdapter(e);
		GridDeleteClickListener deleteListener = new GridDeleteClickListener(mediaGrid, mediaAdapter, true);
		mediaAdapter.setClickListener(new DeleteAwareClickListener(this, deleteListener, mediaGrid));
		// contactId stays null until the stored contact is confirmed. A missing contact logs a
		// warning and closes the form before anything else is set up.
		contactId = null;
		Bundle args = getArguments();
		String argContactId = null;

		if (args != null) {
			argContactId = args.getString("contact_id");
			returnToIndex = args.getBoolean("return_to_index", false);
			appBehaviorId = args.getString("app_behavior_id");
		}
		if (!StringUtil.isEmpty(argContactId)) {
			Context appCtx = getActivity();
			final String me = UserInfo.getInstance().getUserId();
			Contact info = Contact.getContactDetail(appCtx, argContactId, me);
			if (info == null) {
				AppLogger.logWarning("EditCustomerFragment", "Editing contact not found");
				closeSelf();
				return;
			}
			contactId = argContactId;
			// Routes each stored property into its view. An "o_phone" with a sub key becomes a
			// custom field, and stored photos become media items by their remote value. Property
			// ids of custom and extra phone fields must parse as long, or parseLong throws.
			ArrayList<ContactProperty> meregedList = ContactProperty.queryByContact(appCtx, me, argContactId);
			nameView.setText(info.getName() != null ? info.getName() : "");
			if (meregedList != null && !meregedList.isEmpty()) {
				String key, val, subMeta;
				ArrayList<MetaData> tempList1 = new ArrayList<MetaData>();
				ArrayList<MetaData> tempList2 = new ArrayList<MetaData>();
				for (ContactProperty info2 : meregedList) {
					key = info2.getKey();
					val = info2.getValue();
					val = val == null ? "" : val;
					subMeta = info2.getSubKey();
					if ("o_desc".equals(key)) {
						descView.setText(val);
					} else if ("o_phone".equals(key)) {
						if (StringUtil.isEmpty(subMeta))
							phoneView.setText(val);
						else
							tempList1.add(new MetaData(Long.parseLong(info2.getPropertyId()), key, val, subMeta));
					} else if ("o_email".equals(key)) {
						emailView.setText(val);
					} else if ("o_region".equals(key)) {
						areaView.setText(ContactManager.identity(val));
					} else if ("o_website".equals(key)) {
						websiteView.setText(val);
					} else if ("o_address".equals(key)) {
						addressView.setText(val);
					} else if ("o_custom".equals(key)) {
						tempList2.add(new MetaData(Long.parseLong(info2.getPropertyId()), key, val, subMeta));
					} else if ("o_photo".equals(key)) {
						mediaAdapter.addMediaItem(null, null, 0L, null, null, info2.getValue());
					}
				}
				if (customFields == null)
					customFields = new ArrayList<MetaData>();
				// Extra phones are placed before the other custom fields, and the rows are added
				// in the same order, which keeps row index and list index aligned.
				customFields.addAll(tempList1);
				customFields.addAll(tempList2);
				for (MetaData tmpMeta : customFields) {
					addCustomFieldView(LayoutInflater.from(getActivity()), tmpMeta.getKey(), tmpMeta.getObj());
				}
				tempList1.clear();
				tempList2.clear();
				// The flags are updated only when stored photos were added.
				if (mediaAdapter.getCount() > 0)
					mediaGrid.updateFlags(true);
			}
		}
		if (!StringUtil.isEmpty(contactId)) {
			UiUtils.setTextViewRes(getView(), R.string.edit_customer_title_edit);
		} else {
			UiUtils.setTextViewRes(getView(), R.string.edit_customer_title_add);
		}
		if (returnToIndex) {
			TextView temp = UiUtils.findTitleLeftButton(getView());
			temp.setText(R.string.home);
		}
		loadContactData();
		if (contactId != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final String buttonLabel = getString(R.string.edit_customer_delete);
			Button button = (Button) inflater.inflate(R.layout.btn_normal, actionsLayout, false);
			button.setBackgroundResource(R.drawable.btn_red);
			button.setText(buttonLabel);
			// The id -1 routes this button's clicks to the delete case in onClick. The layout
			// parameters are built once and reused.
			button.setId(-1);
			button.setOnClickListener(this);
			if (buttonParams == null) {
				buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonParams.topMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_height);
				buttonParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_left);
				buttonParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_right);
			}
			actionsLayout.addView(button, buttonParams);
		}
	}

	/**
	 * Request code 104 matches the picker branch of onActivityResult.
	 */
	@Override
	public void onPickImageChosen() {
		mediaGrid.launchPickImage(104);
	}

	/**
	 * Request code 105 matches the camera branch of onActivityResult.
	 */
	@Override
	public void onTakePhotoChosen() {
		mediaGrid.launchCapture(105);
	}

	@Override
	public void onImportFailed() {
		showShortToast(R.string.action_failed);
	}
	
	/**
	 * Uploads at most one photo per call and returns. The upload result (request 256) records the
	 * remote id and calls this method again, so the contact is sent only once every snapshot item
	 * has a source URL.
	 */
	private void submitForm() {
		{
			// upload the first photo that has no remote id yet; the upload result resumes submitting
			MediaItem[] items = mediaItems;
			if (items != null && items.length > 0) {
				for (MediaItem item : items) {
					String resUrl = item.getSourceUrl();
					if (resUrl == null || resUrl.length() <= 0) {
						String mediaPath = item.getPath();
						if (uploader == null)
							uploader = FileTransferManager
									.getInstance(getActivity().getApplicationContext());
						WeakResultCallback callback = new WeakResultCallback(this);
						uploader.sendLocalFile(mediaPath, UserInfo.getInstance().getUserId(), callback);
						return;
					}
				}
			}
		}

		final String name = nameView.getText().toString().trim();
		final String desc = descView.getText().toString().trim();
		final String phone = phoneView.getText().toString().trim();
		final String email = emailView.getText().toString().trim();
		final String area = ContactManager.contactIdentity(areaView.getText().toString().trim());
		final String site = websiteView.getText().toString().trim();
		final String address = addressView.getText().toString().trim();
		ArrayList<MetaData> allCustomFields = null;
		// Current and removed fields are sent together, so that deletions reach the server. The
		// combined list stays null when both are empty.
		if ((customFields != null && !customFields.isEmpty())
				|| (removedCustomFields != null && !removedCustomFields.isEmpty())) {
			allCustomFields = new ArrayList<MetaData>();
			if (customFields != null)
				allCustomFields.addAll(customFields);
			if (removedCustomFields != null)
				allCustomFields.addAll(removedCustomFields);
		}
		
		if (contactId != null) {
			// When editing, unchanged fields are pruned so that only real changes are sent. For a
			// new contact every field goes out.
			if (allCustomFields != null && !allCustomFields.isEmpty()) {
				dropUnchangedFields(allCustomFields);
			}
			new ContactManager(getActivity()).updateContactWithPhotos(name, desc, phone, email, area, site,
					address, buildMemberRequests(managers, members), allCustomFields, mediaItems, contactId,
					new WeakResultCallback(this));
		} else {
			new ContactManager(getActivity()).addNewContact(name, desc, phone, email, area, site, address,
					buildMemberRequests(managers, members), allCustomFields, mediaItems, new WeakResultCallback(this));
		}
	}

	/**
	 * Compares the outgoing fields with the stored "o_custom" and "o_phone" properties, keyed by
	 * property id. A stored field that is identical in key and value is removed from the list. A
	 * stored field with an empty value is marked for deletion. A field not stored at all is
	 * dropped when its value is empty. Example: stored id 12 "Fax"/"123" sent unchanged is
	 * removed, and sent with value "" it becomes status "d".
	 */
	private void dropUnchangedFields(List<MetaData> customFields) {
		HashMap<String, String> keyMap;
		HashMap<String, String> valueMap;
		HashMap<String, String> metaKeyMap;

		String id;
		List<ContactProperty> properties = ContactProperty.queryByKeys(getActivity(), UserInfo.getInstance()
				.getUserId(), contactId, new String[] { "o_custom", "o_phone" });
		if (properties != null && !properties.isEmpty()) {
			keyMap = new HashMap<String, String>();
			valueMap = new HashMap<String, String>();
			metaKeyMap = new HashMap<String, String>();
			for (ContactProperty p : properties) {
				String k = p.getKey();
				String s = p.getSubKey();
				String meta = p.getPropertyId();
				// Extra phones, which carry a sub key, are only checked for emptiness. Every other
				// property has its key and value kept for the exact comparison.
				if ("o_phone".equals(k) && !StringUtil.isEmpty(s)) {
					metaKeyMap.put(meta, s);
				} else {
					keyMap.put(meta, s);
					valueMap.put(meta, p.getValue());
				}
			}
		} else {
			keyMap = null;
			valueMap = null;
			metaKeyMap = null;
		}

		for (Iterator<MetaData> iter = customFields.iterator(); iter.hasNext();) {
			MetaData meta = iter.next();
			id = String.valueOf(meta.getId());
			// The value is read from getObj and the key from getKey, matching how the stored value
			// and sub key are compared.
			String key = meta.getObj();
			String v = meta.getKey();
			if (keyMap != null && valueMap != null && keyMap.containsKey(id) && valueMap.containsKey(id)) {
				boolean cancelContained = StringUtil.equalsNonNull(key, valueMap.get(id))
						&& StringUtil.equalsNonNull(v, keyMap.get(id));
				if (cancelContained) {
					iter.remove();
				} else {
					clearIfBlank(meta, key);
				}
			} else {
				// A stored extra phone is never dropped, even when unchanged. It is either kept or
				// marked for deletion.
				if (metaKeyMap != null && metaKeyMap.containsKey(id)) {
					clearIfBlank(meta, key);
				} else if (StringUtil.isEmpty(key)) {
					iter.remove();
				}
			}
		}
		if (keyMap != null)
			keyMap.clear();
		if (valueMap != null)
			valueMap.clear();
		if (metaKeyMap != null)
			metaKeyMap.clear();
	}

	// an emptied field is marked for deletion
	private static void clearIfBlank(MetaData meta, String key) {
		if (StringUtil.isEmpty(key)) {
			meta.setObj(null);
			meta.setKey(null);
			meta.setStatus("d");
		}
	}
}
