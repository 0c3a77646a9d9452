/*
 * Edits one stored contact (name, mobile, email, QQ, avatar and organization positions) and can
 * also send a delete request. loadContact reads the contact named by the contact_id argument into
 * contact and builds one tappable row per non-empty field; ContactObserver reruns it on every
 * contact URI change. Each row opens an editor activity whose OK result updates both the row and
 * contact and sets changed. Saving validates the input and compares it with the stored copy to
 * pick a confirmation, then saveChanges sends only what differs. Server replies reach
 * onDelayedResult, which finishes the screen with a del_success flag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.extend.school.ui.view.AddMultiOrgPositionView;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.ContactPropertyView;
import cn.rallatra.mforce.ui.view.EditIconCallback;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PersonInfoEditorFragment extends ProgressDialogFragment implements
		DialogInterface.OnClickListener, View.OnClickListener,
		ResultCallback, EditIconCallback, BooleanChecker {
	/**
	 * Adds a key/value row only when StringUtil.isEmpty rejects the value, and returns the row's
	 * value view, otherwise null, so the row view fields may be null later. The id becomes the
	 * view id that onClick(View) switches on.
	 */
	private TextView addInfoItem(LayoutInflater inflater, String key, String value,
			int id) {
		if (!StringUtil.isEmpty(value)) {
			View itemView = inflater.inflate(R.layout.user_info_other_view_item,
					this.accountsLayout, false);
			itemView.setId(id);
			itemView.setOnClickListener(this);
			TextView keyView = (TextView) itemView
					.findViewById(R.id.key);
			TextView valueView = (TextView) itemView
					.findViewById(R.id.value);
			valueView.setGravity(Gravity.RIGHT);
			keyView.setText(key);
			valueView.setText(value);
			this.accountsLayout.addView(itemView);
			return valueView;
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments holding contact_id, as newInstance sets them.
		this.contactId = this.getArguments().getString("contact_id");
		// Runs after onViewCreated, so the views that loadContact fills are already bound.
		this.loadContact(this.contactId);
		this.contactObserver = new ContactObserver(this, new Handler());
		// With notifyForDescendants set to true, changes to any URI under contactUri also trigger
		// a reload.
		this.getActivity().getContentResolver()
				.registerContentObserver(ContactUris.contactUri, true,
						this.contactObserver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result sets changed, even one that is forwarded to the superclass. Codes 0, 1, 5
		// and 6 match the editors started in onClick(View); codes 2 to 4 go to orgView and 4097 to
		// 4099 go to the avatar editor.
		if (resultCode == Activity.RESULT_OK) {
			this.changed = true;
			switch (requestCode) {
			case 0: {
				String name = data.getStringExtra("text");
				this.nameView.setText(name);
				this.contact.setName(name);
				break;
			}
			case 1: {
				String mobile = data.getStringExtra("text");
				this.mobileView.setText(mobile);
				this.contact.setMobile(mobile);
				break;
			}
			case 2:
			case 3:
			case 4:
				this.orgView.handleActivityResult(requestCode, resultCode, data);
				break;
			case 5: {
				String email = data.getStringExtra("text");
				this.emailView.setText(email);
				this.contact.setEmail(email);
				break;
			}
			case 6: {
				String qq = data.getStringExtra("text");
				this.qqView.setText(qq);
				this.contact.setQq(qq);
				break;
			}
			case 4097:
			case 4098:
			case 4099:
				this.avatarEditView.handleActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Discard was confirmed. Clearing changed first makes isSelectable return false, so
		// onBackPressed leaves the screen instead of reopening this dialog.
		this.changed = false;
		this.getActivity().onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Ids 2 to 5 are the row ids given in loadContact. Each row opens an editor prefilled with
		// its text, under the request code that onActivityResult maps back. A click on a row
		// implies that row's view field is set.
		switch (view.getId()) {
		case R.id.title_left_btn:
			this.getActivity().onBackPressed();
			break;
		case R.id.title_right_btn: {
			// With no name row the name counts as empty and saving stops.
			String name = (this.nameView == null) ? "" : this.nameView.getText().toString().trim();
			if (StringUtil.isEmpty(name)) {
				this.showShortToast(R.string.new_contact_err_empty_name);
				return;
			}

			// Mobile and email are required only when their rows exist, that is, when the loaded
			// contact already had a value.
			if (this.mobileView != null) {
				String mobile = this.mobileView.getText().toString().trim();
				if (StringUtil.isEmpty(mobile)) {
					this.showShortToast(R.string.login_mobile_empty);
					return;
				}
			}

			if (this.emailView != null) {
				String email = this.emailView.getText().toString().trim();
				if (StringUtil.isEmpty(email)) {
					showShortToast(R.string.login_email_empty);
					return;
				}
			}
			// The view text was checked above, but the value actually sent comes from contact, so
			// that value is checked too.
			String name2 = this.contact.getName();
			if (StringUtil.isEmpty(name2)) {
				this.showShortToast(R.string.new_contact_err_empty_name);
				return;
			}

			// If no stored copy can be loaded, the edited contact becomes its own baseline. Every
			// field then compares equal, and saving proceeds without a confirmation once the
			// relations pass.
			if (this.remoteContact == null) {
				this.remoteContact = this.fetchContact(this.contact.getContactId());
			}

			if (this.remoteContact == null) {
				this.remoteContact = this.contact;
			}

			// isTrue becomes true only when the iterator runs out without meeting an empty
			// organization name or position. An empty or null list shows a toast and nothing is
			// saved.
			List<RelationInfo> relationInfoList = this.contact.getRelations();
			boolean isTrue = false;
			if ((relationInfoList != null) && !relationInfoList.isEmpty()) {
				Iterator<RelationInfo> iterator = relationInfoList.iterator();
				do {
					if (!iterator.hasNext()) {
						isTrue = true;
						break;
					}

					RelationInfo relationInfo = iterator.next();
					if (StringUtil.isEmpty(relationInfo.getOrgName())) {
						this.showShortToast(R.string.new_contact_err_empty_org);
						break;
					}

					if (StringUtil.isEmpty(relationInfo.getInfo())) {
						this.showShortToast(R.string.new_contact_err_empty_position);
						break;
					}
				} while (true);
			} else {
				this.showShortToast(R.string.new_contact_add_org_empty_toast);
			}

			// Nulls become empty strings, so null and "" compare as equal.
			if (isTrue) {
				String oldMobile = this.remoteContact.getMobile();
				if (oldMobile == null) {
					oldMobile = "";
				}
				String currentMobile = this.contact.getMobile();
				if (currentMobile == null) {
					currentMobile = "";
				}
				boolean mobileIsSame = oldMobile.equals(currentMobile);
				String oldEmail = this.remoteContact.getEmail();
				if (oldEmail == null) {
					oldEmail = "";
				}
				String currentEmail = this.contact.getEmail();
				if (currentEmail == null) {
					currentEmail = "";
				}
				boolean emailIsSame = oldEmail.equals(currentEmail);

				String oldQq = this.remoteContact.getQq();
				if (oldQq == null) {
					oldQq = "";
				}
				String currentQq = this.contact.getQq();
				if (currentQq == null) {
					currentQq = "";
				}
				boolean qqIsSame = oldQq.equals(currentQq);

				PickerBridge service = AppConfig.defaultService;
				// If mobile and email both changed, the combined message is shown; if only email
				// changed, the email message; if neither changed, a QQ change asks about QQ and
				// otherwise the save happens at once; if only mobile changed, the mobile message.
				// Confirming any of these runs saveChanges through ConfirmDialogListener action 0.
				// Example: mobile "1" changed to "2" with email equal fails the first two tests,
				// and also the QQ-branch test because email is the same and mobile differs, so the
				// mobile dialog is shown.
				if ((!emailIsSame) && (!mobileIsSame)) {
					this.showConfirmDialog(
							R.string.person_info_editor_confirm_change_email_and_mobile,
							0);
				} else {
					if ((mobileIsSame) && (!emailIsSame)) {

						this.showConfirmDialog(
										R.string.person_info_editor_confirm_change_email,
										0);
						return;
					}

					if ((!emailIsSame) || (mobileIsSame)) {
						if (!qqIsSame) {
							showConfirmDialog(
									R.string.person_info_editor_confirm_change_qq,
									0);
							return;
						}

						this.saveChanges();
						return;
					}
					if ((!mobileIsSame) && (emailIsSame)) {
						this.showConfirmDialog(
										R.string.person_info_editor_confirm_change_mobile,
										0);
						return;
					}
				}
			}

			return;
		}
		// Action 1 makes ConfirmDialogListener call submitContactStatus with status "d".
		case R.id.btn_delete:
			this.showConfirmDialog(
					R.string.person_info_editor_confirm_delete, 1);
			break;
		case 2:
			this.startActivityForResult(EditLoginAccount.createTypeTwoIntent(
							this.getActivity(),
							this.getString(R.string.login_email),
							this.emailView.getText().toString(),
							this.getString(R.string.user_info_editor_email_hint)),
					5);
			break;
		case 3:
			this.startActivityForResult(EditLoginAccount.createMobileIntent(
							this.getActivity(),
							this.getString(R.string.login_mobile),
							this.mobileView.getText().toString(),
							this.getString(R.string.user_info_editor_mobile_hint),
							true), 1);
			break;
		case 4:
			this.startActivityForResult(OrganizationManagementEditor
							.newToastIntent(this.getActivity(), this
											.getString(R.string.new_organization_member_name),
									this.nameView.getText().toString(),
									R.string.new_organization_member_err_empty_name),
					0);
			break;
		case 5:
			this.startActivityForResult(EditLoginAccount
							.createTypeThreeIntent(this.getActivity(),
									this.getString(R.string.login_qq),
									this.qqView.getText().toString(),
									this.getString(R.string.user_info_editor_qq_hint)),
					6);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.person_info_editor, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissed here so the dialog does not outlive the view; the observer registered in
		// onActivityCreated is removed as well.
		if (this.confirmDialog != null) {
			if (this.confirmDialog.isShowing()) {
				this.confirmDialog.dismiss();
			}

			this.confirmDialog = null;
		}

		if (this.contactObserver != null) {
			this.getActivity().getContentResolver()
					.unregisterContentObserver(this.contactObserver);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setTextViewRes(view, R.string.person_info_title);
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
		UiUtils.setupTitleRightImageButton(view, this,
				R.drawable.ic_ok);
		this.accountsLayout = (LinearLayout) view
				.findViewById(R.id.login_accounts);
		this.propertyView = (ContactPropertyView) view.findViewById(R.id.contact_property);
		this.deleteButton = (Button) view.findViewById(R.id.btn_delete);
		// getDeleteText and isOrgEditable are subclass hooks, read only once, here.
		this.deleteButton.setText(this.getDeleteText());
		this.deleteButton.setOnClickListener(this);
		this.orgView = (AddMultiOrgPositionView) view
				.findViewById(R.id.add_org_view);
		this.orgView.setEditable(this.isOrgEditable());
		this.avatarEditView = (EditIconView) view.findViewById(R.id.user_icon);
		this.contactIcon = (ContactIcon) view.findViewById(R.id.icon);
		EditIconView iconView = this.avatarEditView;
		UserInfo userInfo = UserInfo.getInstance();
		// The avatar editor is bound to the signed-in user's id, with this fragment passed for
		// both remaining arguments.
		iconView.init(userInfo.getUserId(), this, this);
	}

	@Override
	public final void onConfirm() {
		this.showProgressMessage(((CharSequence) this.getString(R.string.user_info_saving_avatar)));
	}

	/**
	 * An empty path counts as a failed save and goes to onDismiss. Otherwise the path is kept for
	 * saveChanges to send and the preview icon is redrawn.
	 */
	@Override
	public final void onIconChanged(EditIconView iconView, String path) {
		if (StringUtil.isEmpty(path)) {
			this.onDismiss();
		} else if (this.isAdded()) {
			this.avatarPath = path;
			this.contactIcon.setIconByType(Integer.parseInt(this.contact.getType()),
					this.contactId, this.avatarPath);
			dismissProgress();
		}
	}

	@Override
	public final void onTextChanged(String path) {
	}

	/**
	 * Request 770 finishes with del_success false and request 779 with del_success true, each only
	 * for status 2 with a BaseResp code of 1; any other outcome shows the error. When the fragment
	 * is detached, only the superclass part runs.
	 */
	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		if (this.isAdded()) {
			this.dismissProgress();
			int requestType = result.getRequest().getId();
			switch (requestType) {
			case 770:
				if (result.getStatus() == 2) {
					BaseResp resp = (BaseResp) result.getData();
					if (resp != null && resp.getCode() == 1) {
						finishWithResult(false);
						return;
					}
				}

				NetworkUtils2.showError(this.getActivity(), result);
				return;
			case 779:
				if (result.getStatus() == 2) {
					BaseResp resp = (BaseResp) result.getData();
					if (resp != null && resp.getCode() == 1) {
						finishWithResult(true);
						return;
					}
				}

				NetworkUtils2.showError(this.getActivity(), result);
			}
		}
	}

	@Override
	public final boolean isSelectable() {
		// While changed is set, shows the discard dialog with this fragment as its listener and
		// returns true; otherwise returns false.
		if (changed) {
			this.confirmDialog = UiUtils.createConfirmDialog(this.getActivity(),
					(DialogInterface.OnClickListener) this);
			this.confirmDialog.show();
			return true;
		}
		return false;
	}

	@Override
	public final void onDismiss() {
		// Also reached from onIconChanged when the path is empty.
		if (this.isAdded()) {
			this.showShortToast(R.string.user_info_save_avatar_failed);
			this.dismissProgress();
		}
	}

	protected boolean isOrgEditable() {
		return true;
	}

	/**
	 * fetchContact does not call this hook; it always loads with type 2.
	 */
	protected int getContactType() {
		return 2;
	}

	protected String getDeleteText() {
		return this.getString(R.string.person_info_editor_delete);
	}

	private void finishWithResult(boolean deleted) {
		Intent intent = new Intent();
		intent.putExtra("del_success", deleted);
		this.finishWithResult(intent);
	}

	/**
	 * Runs at creation and on each ContactObserver change and rebuilds the rows. removeAllViews
	 * drops the old ones, the row views are reassigned, and edits held in contact are replaced by
	 * the stored values. If no contact is found, contact becomes null and the screen is left as it
	 * was.
	 */
	void loadContact(String id) {
		boolean isCurrentUser = false;
		ArrayList<Integer> contactType = new ArrayList<Integer>();
		contactType.add(this.getContactType());
		this.contact = ContactManager.loadPersonInfo(this.getActivity(), id, UserInfo
				.getInstance().getUserId(), contactType);
		if (this.contact != null) {
			if (StringUtil.equalsNonNull(this.contact.getContactId(), UserInfo.getInstance().getUserId())) {
				isCurrentUser = true;
			}

			// Hides the delete button for the signed-in user's own entry.
			if (isCurrentUser) {
				this.deleteButton
						.setVisibility(View.GONE);
			}
	ContactIcon icon = this.contactIcon;
	        int type = Integer.parseInt(this.contact.getType());
			String contactId = this.contactId;
			String head = this.contact.getAvatar();
	        icon.setIconByType(type, contactId, head);
			PersonInfo info = this.contact;
			this.accountsLayout.removeAllViews();
	LayoutInflater inflater = LayoutInflater.from(this.getActivity());
	        String mobile = info.getMobile();
	String email = info.getEmail();
			String name = info.getName();
	        String qq = info.getQq();
			// Rows appear in the order mobile, email, QQ, name, with ids 3, 2, 5 and 4.
			this.mobileView = this
					.addInfoItem(inflater,
							this.getString(R.string.login_mobile), mobile,
							3);
			this.emailView = this
					.addInfoItem(inflater, this.getString(R.string.login_email),
							email, 2);
			this.qqView = this.addInfoItem(inflater,
					this.getString(R.string.login_qq), qq, 5);
			this.nameView = this
					.addInfoItem(inflater,
							this.getString(R.string.edit_customer_contact_name),
							name, 4);
	        UiUtils.setSingleItemBackgrounds(this.accountsLayout);
	List<RelationInfo> orgList = info.getRelations();
	        // Moves the relation whose target id equals the parent id to the front of the list,
	        // changing the list in place. Example: parent 42 with target ids 7, 42 gives the order
	        // 42, 7.
	        if ((orgList != null) && !orgList.isEmpty()) {
	              RelationInfo current = null;
	              String findingOrgId = String.valueOf(info.getParentId());
	              Iterator<RelationInfo> mOrgIterator = orgList.iterator();
	              boolean find = false;
	              while (mOrgIterator.hasNext()) {
	                  RelationInfo relation = mOrgIterator.next();
	                  if (StringUtil.equalsNonNull(relation.getTargetId(), findingOrgId)) {
		                  find = true;
	                      current = relation;
	                      break;
	                  }
	              }

	            	  if (find) {
					  orgList.remove(current);
	                      orgList.add(0, current);
	                  }

	        }

	    		UserInfo userInfo = UserInfo.getInstance();
	    		String userId = userInfo.getUserId();
	    		boolean hasOrganization = false;
	    		// True only when the signed-in user's own contact is stored locally.
	    		if (Contact.getContactById(this.getActivity(), userId, userId) != null) {
	    			hasOrganization = true;
	    		}
			this.orgView.bindData(this.contact,
					hasOrganization, this, UserInfo.getInstance().getUserId(),
					this.getContactType());
			this.showProperties(this.contactId);
		}
	}

	/**
	 * Builds the relation changes for the request. Relations that match on target id, organization
	 * name and position are removed from both lists. Each remaining remote relation is then marked
	 * "d" and put in front of the local ones, and the result replaces target's relations. Example:
	 * with remote A, B and C (C has status "0") and local A and D, A pairs off and C is dropped,
	 * so target gets B marked "d", then D.
	 */
	private static void mergeOrganizations(PersonInfo target,
			List<RelationInfo> localList, List<RelationInfo> remoteList) {
		if (remoteList != null && !remoteList.isEmpty()
				&& localList != null && !localList.isEmpty()) {
			Iterator<RelationInfo> iterator = remoteList.iterator();
			while (iterator.hasNext()) {
				RelationInfo relationInfo = iterator.next();
				String status = relationInfo.getStatus();
				if (!"0".equals(status) && !"d".equals(status)) {
					String orgId = relationInfo.getTargetId();
					String orgName = relationInfo.getOrgName();
					String position = relationInfo.getInfo();
					Iterator<RelationInfo> localIterator = localList.iterator();
					boolean removed = false;
					while (localIterator.hasNext()) {
						RelationInfo localInfo = localIterator.next();
						if (StringUtil.equalsNonNull(localInfo.getTargetId(), orgId) && StringUtil.equalsNonNull(localInfo.getOrgName(),
										orgName) && StringUtil.equalsNonNull(localInfo.getInfo(), position)) {
							localList.remove(localInfo);
							removed = true;
							break;
						}
					}
					if (removed) {
						iterator.remove();
					}
					continue;
				}

				iterator.remove();
			}
		}

		// When localList is empty or null, the first block is skipped, so every remote relation is
		// marked "d" whatever its status.
		if (remoteList != null && !remoteList.isEmpty()) {
			if (localList == null) {
				localList = new ArrayList<RelationInfo>();
			}

			for (RelationInfo relationInfo : remoteList) {
				relationInfo.setStatus("d");
				// Inserting at index 0 puts the marked relations before the local ones, in reverse
				// of their remote order.
				localList.add(0, relationInfo);
			}
		}

		target.setRelations(localList);
	}

	static void submitContactStatus(PersonInfoEditorFragment fragment, String contactId,
			String orgId, String status, String serviceId) {
		// Progress is shown only when verifyContact reports that the request was started.
		if (new ContactManager(fragment.getActivity()).verifyContact(
				UserInfo.getInstance().getUserId(), contactId, orgId, status, serviceId,
				new WeakResultCallback(fragment))) {
			fragment.showProgressMessage((CharSequence) fragment
					.getString(R.string.submitting_data));
		}
	}

	/**
	 * Stores contactId under the key that onActivityCreated reads.
	 */
	public static PersonInfoEditorFragment newInstance(String contactId) {
		Bundle bundle = new Bundle();
		bundle.putString("contact_id", contactId);
		PersonInfoEditorFragment fragment = new PersonInfoEditorFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private TextView mobileView;
	private TextView emailView;
	private TextView qqView;
	private Button deleteButton;
	private LinearLayout accountsLayout;
	private TextView nameView;
	/**
	 * Set by any OK activity result and cleared only when discarding is confirmed.
	 */
	private boolean changed = false;
	private AddMultiOrgPositionView orgView;
	private ContactPropertyView propertyView;
	/**
	 * Working copy edited on screen; each loadContact replaces it.
	 */
	private PersonInfo contact;
	private AlertDialog confirmDialog;
	private String avatarPath;
	private EditIconView avatarEditView;
	/**
	 * Read by ConfirmDialogListener and ContactObserver.
	 */
	String contactId;
	private ContactObserver contactObserver;
	private ContactIcon contactIcon;
	/**
	 * Comparison baseline: onClick loads it once, and saveChanges reloads it on every save.
	 */
	private PersonInfo remoteContact;
	/**
	 * Confirmation dialog built lazily by showConfirmDialog and then reused.
	 */
	private AlertDialog progressDialog;

	public PersonInfoEditorFragment() {

	}

	/**
	 * Each call replaces the message and the OK listener on the shared dialog, so the latest
	 * action wins. -2 and -1 are the negative and positive buttons, and Cancel has no listener.
	 */
	private void showConfirmDialog(int messageId, int action) {
		if (this.progressDialog == null) {
			this.progressDialog = UiUtils.createDialog(this.getActivity());
			this.progressDialog.setCanceledOnTouchOutside(false);
		}

		this.progressDialog.setMessage(this.getString(messageId));
		this.progressDialog.setButton(-2, this.getString(R.string.cancel),
				((DialogInterface.OnClickListener) null));
		this.progressDialog.setButton(-1, this.getString(R.string.ok),
				((DialogInterface.OnClickListener) new ConfirmDialogListener(
						this, action)));
		this.progressDialog.show();
	}

    /**
     * Shows the o_* properties after ContactPropertyView fills in preset fields, plus a
     * placeholder add-new entry (priority 8, sub key "6"), all sorted by NameComparator2.
     */
    private void showProperties(final String contactId)
    {
        final FragmentActivity ac = this.getActivity();
        ArrayList<ContactProperty> propertyList = ContactProperty.queryByKeys(ac,
                UserInfo.getInstance().getUserId(), contactId,
                new String[] { "o_mobile", "o_phone", "o_email", "o_remark", "o_vpm" });
        String remark = null;
        if ((propertyList != null) && !propertyList.isEmpty())
        {
            for (final ContactProperty property : propertyList)
            {
                ContactPropertyView.applyPresetFields(ac, property);
                // The test and the stored value are both the key, so the flag passed to
                // setProperties is true whenever an o_remark entry exists.
                if ("o_remark".equals(property.getKey())
                        && !StringUtil.isEmpty(property.getKey()))
                {
                    remark = property.getKey();
                }
            }
        }

        // A null query result still gets the placeholder.
        if (propertyList == null)
        {
            propertyList = new ArrayList<ContactProperty>();
        }
        final String addNewText = this.getString(R.string.user_info_add_new);
        final ContactProperty newItemProperty = new ContactProperty();
        newItemProperty.setPriority(8);
        newItemProperty.setValue("");
        newItemProperty.setSubKey("6");
        newItemProperty.setTag(addNewText);
        propertyList.add(newItemProperty);
        Collections.sort(propertyList, new NameComparator2());
        propertyView.setProperties(propertyList, !StringUtil.isEmpty(remark), contactId, -1);
    }

    /**
     * Loads the stored copy with type 2; callers handle a null result.
     */
    private PersonInfo fetchContact(final String contactId)
    {
        final List<Integer> contactList = new ArrayList<Integer>();
        contactList.add(2);
        return ContactManager.loadPersonInfo(this.getActivity(), contactId,
                UserInfo.getInstance().getUserId(), contactList);
    }

    /**
     * Reloads the stored copy. If one is found, sends a PersonInfo with the user id, only the
     * fields that differ, the picked avatar path and the merged relations; otherwise sends the
     * whole edited contact. Example: changing only email "a" to "b" sends the user id, email "b",
     * any other differing fields and the relation changes.
     */
    final void saveChanges()
    {
        final ContactManager contactManger = new ContactManager(this.getActivity());
        PersonInfo info = this.contact;
        this.remoteContact = this.fetchContact(this.contact.getContactId());
        if (this.remoteContact != null)
        {
            final PersonInfo refreshedInfo = new PersonInfo();
            refreshedInfo.setUserId(this.contact.getUserId());
            if (!StringUtil.equalsNonNull(this.contact.getMobile(), this.remoteContact.getMobile())) {
                refreshedInfo.setMobile(this.contact.getMobile());
            }
            if (!StringUtil.equalsNonNull(this.contact.getEmail(), this.remoteContact.getEmail())) {
                refreshedInfo.setEmail(this.contact.getEmail());
            }
            if (!StringUtil.equalsNonNull(this.contact.getQq(), this.remoteContact.getQq())) {
                refreshedInfo.setQq(this.contact.getQq());
            }
            if (!StringUtil.equalsNonNull(this.contact.getName(), this.remoteContact.getName())) {
                refreshedInfo.setName(this.contact.getName());
            }
            // The modify time is copied from the stored copy, not from the edit.
            if (!StringUtil.equalsNonNull(this.remoteContact.getModifyTime(), this.contact.getModifyTime())) {
                refreshedInfo.setModifyTime(this.remoteContact.getModifyTime());
            }
            // Both parent ids are unboxed, so neither may be null here.
            if (this.remoteContact.getParentId().longValue() != this.contact.getParentId().longValue()) {
                refreshedInfo.setParentId(this.contact.getParentId().longValue());
            }
            if (!StringUtil.equalsNonNull(this.remoteContact.getDescription(), this.contact.getDescription())) {
                refreshedInfo.setDescription(this.contact.getDescription());
            }
            if (!StringUtil.isEmpty(this.avatarPath)) {
                refreshedInfo.setAvatar(this.avatarPath);
            }

            // 合并组织关系
            final List<RelationInfo> infos = new ArrayList<RelationInfo>();
            // Copying keeps mergeOrganizations' removals off both contacts' lists, but the
            // RelationInfo objects are shared, and the remote ones get status "d".
            if ((this.contact.getRelations() != null) && !this.contact.getRelations().isEmpty()) {
                infos.addAll(this.contact.getRelations());
            }
            final List<RelationInfo> refreshedInfos = new ArrayList<RelationInfo>();
            if ((this.remoteContact.getRelations() != null) && !this.remoteContact.getRelations().isEmpty()) {
                refreshedInfos.addAll(this.remoteContact.getRelations());
            }
            mergeOrganizations(refreshedInfo, infos, refreshedInfos);

            info = refreshedInfo;
        }

        // A progress message is shown only when savePersonInfo returns true.
        if (contactManger.savePersonInfo(info, new WeakResultCallback(this)))
        {
            this.showProgressMessage(((CharSequence) this.getString(R.string.submitting_data)));
        }
    }
}
