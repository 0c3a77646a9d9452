/*
 * Detail and edit screen for one parent contact named by the "contact_id" argument.
 * onActivityCreated loads the contact, its relation and its "o_vcard" property for the current
 * user, then fills the parent entry, icon, organisation name and card label. The views it writes
 * to are bound earlier in onViewCreated. Submitting sends the edited parent with any new avatar
 * path and a changed card type, and deleting confirms through DeleteClickListener. Both replies
 * come back to onDelayedResult, which finishes with a "del_success" flag. The changed flag, set by
 * parent edits, makes isSelectable ask before leaving.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.ui.SelectCardType;
import cn.rallatra.mforce.extend.school.ui.view.AddParentsLayout;
import cn.rallatra.mforce.extend.school.ui.view.AddParentsResult;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.message.ParentInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconCallback;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class StudentParentDetailFragment extends ProgressDialogFragment
		implements DialogInterface.OnClickListener, View.OnClickListener,
		EditIconCallback, BooleanChecker {

	/**
	 * Set only when an unrecognised request code returns OK, meaning a parent edit, and cleared by
	 * the exit dialog's click.
	 */
	private boolean changed;

	private String contactId;

	private Contact contact;

	private AlertDialog exitDialog;

	private AlertDialog deleteDialog;

	private AddParentsLayout parentsLayout;

	private ArrayList<ParentInfo> parents;

	private ContactIcon contactIcon;

	private EditIconView avatarView;

	private TextView nameView;

	/**
	 * Path from the last non-empty icon change; it stays null until then and is passed to
	 * sendContactVCard as is.
	 */
	private String avatarPath;

	private TextView cardView;

	/**
	 * Card type fixed at load as "0", "1" or "2"; on submit it is compared with the type derived
	 * from the label to decide whether to send one.
	 */
	private String cardType;

	/**
	 * Property id of the o_vcard record; it is null when the contact has none.
	 */
	private String cardValue;

	public static StudentParentDetailFragment newInstance(Intent intent) {
		StudentParentDetailFragment fragment = new StudentParentDetailFragment();
		Bundle args = new Bundle();
		// Only contact_id is copied; a missing extra stores null, which onActivityCreated then
		// uses as the contact id.
		String contactId = intent.getStringExtra("contact_id");
		args.putString("contact_id", contactId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.student_parent_details, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args.containsKey("contact_id")) {
			contactId = args.getString("contact_id");
		}

		contact = Contact.getContactDetail(getActivity(), contactId, UserInfo
				.getInstance().getUserId());
		// An unknown contact leaves every view at its layout default and parents null.
		if (null != contact) {
			ContactRelation relation = ContactRelation.findRelation(
					getActivity(), contactId, contact.getOrgId(), UserInfo
							.getInstance().getUserId());
			// The list has a single entry, so the contact itself is the one parent shown and
			// edited.
			parents = new ArrayList<ParentInfo>();
			ParentInfo info = new ParentInfo();
			parents.add(info);
			info.setName(contact.getName());
			info.setMobile(contact.getMobile());
			// Non-empty relation text is used first; otherwise the contact's position serves as
			// the relation label.
			if (null != relation && !StringUtil.isEmpty(relation.getInfo())) {
				info.setParentsRelation(relation.getInfo());
			} else {
				info.setParentsRelation(contact.getPosition());
			}
			contactIcon.setIconByType(contact.getType(),
					contact.getContactId(), contact.getAvatar());
			String orgId = contact.getOrgId();
			if (!StringUtil.isEmpty(orgId)) {
				// nameView shows the organisation's name, not the contact's; a null lookup leaves
				// the layout text in place.
				String name = Contact.getNameById(getActivity(), orgId,
						UserInfo.getInstance().getUserId());
				if (name != null) {
					nameView.setText(name);
				}
			}
			parentsLayout.showParents(parents, false);
			ContactProperty cp = ContactProperty.findByKey(getActivity(),
					UserInfo.getInstance().getUserId(), contactId,
					"o_vcard");
			// card status: "1" main card, "2" deputy card, "0" not opened
			if (null != cp) {
				String cardType = cp.getStatus();
				// cardValue is kept whatever the status is, so even a "not opened" card submits
				// its property id.
				cardValue = cp.getPropertyId();
				if ("1".equals(cardType)) {
					cardView.setText(R.string.main_card);
					this.cardType = "1";
				} else if ("2".equals(cardType)) {
					cardView.setText(R.string.deputy_card);
					this.cardType = "2";
				} else {
					cardView.setText(R.string.un_open);
					this.cardType = "0";
				}
			} else {
				// With no property the type is "0" and cardValue stays null.
				cardView.setText(R.string.un_open);
				this.cardType = "0";
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
		UiUtils.setTitleTextOf(view, getString(R.string.person_info_title));
		nameView = (TextView) view.findViewById(R.id.name);

		parentsLayout = (AddParentsLayout) view.findViewById(R.id.parents);
		parentsLayout.setFragment(this);
		parentsLayout.resetRequestCodeBase();

		avatarView = (EditIconView) view.findViewById(R.id.user_icon);
		contactIcon = (ContactIcon) view.findViewById(R.id.icon);
		View delete = view.findViewById(R.id.btn_delete);
		delete.setOnClickListener(this);
		// This fragment is passed in both callback roles, as EditIconCallback and as
		// BooleanChecker.
		avatarView.init(UserInfo.getInstance().getUserId(), this, this);
		cardView = (TextView) view.findViewById(R.id.card_value);
		view.findViewById(R.id.widget_card_container).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results go to the base class and change nothing here, so changed is only ever
		// set on success.
		if (Activity.RESULT_OK != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		// avatar picking requests handled by the icon editor
		case 4097:
		case 4098:
		case 4099:
			avatarView.handleActivityResult(requestCode, resultCode, data);
			break;
		// card type selection
		case 3053:
			// Only the label changes here; on submit the type code is worked out again from this
			// label text.
			String title = data.getStringExtra("title");
			cardView.setText(title);
			break;
		default:
			// Every other request code goes to parentsLayout and marks the screen as edited.
			changed = true;
			parentsLayout.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		switch (result.getRequest().getId()) {
		// contact deletion
		case 779:
			// An error code of 1 shows success. Otherwise the server's message is shown, or a
			// generic failure text when the response or its message is missing or empty.
			if (result.getErrorCode() == 1) {
				showShortToast(R.string.action_successful);
				setDeleteResult(true);
			} else {
				BaseResp resp = (BaseResp) result.getData();
				if (resp == null) {
					showShortToast(R.string.action_failed);
					return;
				}
				String msg = resp.getMsg();
				showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.action_failed) : msg);
			}
			break;

		// contact card submission
		case 770:
			if (result.getErrorCode() == 1) {
				showLongToast(R.string.action_successful);
				// A successful save finishes with del_success false, so the caller can tell a save
				// from a delete.
				setDeleteResult(false);
			} else {
				BaseResp resp = (BaseResp) result.getData();
				if (resp == null) {
					showShortToast(R.string.action_failed);
					return;
				}
				String msg = resp.getMsg();
				showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.action_failed) : msg);
			}
			break;

		default:
			break;
		}
	}

	private void setDeleteResult(boolean isDelete) {
		Intent intent = new Intent();
		intent.putExtra("del_success", isDelete);
		finishWithResult(intent);
	}

	// Asks for confirmation before leaving when the parents were edited.
	@Override
	public boolean isSelectable() {
		// When changed is set, a new confirm dialog is shown and true is returned. Its click
		// clears changed and calls onBackPressed again, so the next call returns false.
		boolean verified = false;
		if (changed) {
			verified = true;
			exitDialog = UiUtils.createConfirmDialog(getActivity(), this);
			exitDialog.show();
		}
		return verified;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dialogs are dismissed and dropped with the view so that none stays attached to a dead
		// window.
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		if (parents != null) {
			parents.clear();
			parents = null;
		}
		if (null != deleteDialog) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pressed button is not checked, so any click routed here drops the edits and repeats
		// back.
		changed = false;
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		switch (v.getId()) {
		case R.id.title_left_btn: {
			activity.onBackPressed();
			break;
		}
		case R.id.title_right_btn: {
			// Nothing is sent when collectParents fails or yields no parents, and only the first
			// parent is submitted.
			AddParentsResult result = parentsLayout.collectParents();
			if (result.getSuccess()) {
				ArrayList<ParentInfo> parents = result.getParents();
				if (null != parents && !parents.isEmpty()) {
					ParentInfo curInfo = parents.get(0);
					String cardTitle = cardView.getText().toString();
					String type = null;
					// Example: loaded as "2" and the label now equals main_card, so type is "1",
					// which differs and is sent. If the label is unchanged, value becomes null.
					// Any other label, such as un_open or a differing title from the picker, maps
					// to "0".
					if (StringUtil.equalsNonNull(cardTitle,
							getString(R.string.main_card))) {
						type = "1";
					} else if (StringUtil.equalsNonNull(cardTitle,
							getString(R.string.deputy_card))) {
						type = "2";
					} else {
						type = "0";
					}
					// only send the card type when it changed
					String value = type;
					if (StringUtil.isEqual(value, cardType)) {
						value = null;
					}
					ContactManager manager = new ContactManager(getActivity());
					// The progress message appears only when the request actually started.
					if (manager.sendContactVCard(contactId, curInfo.getName(),
							curInfo.getMobile(), curInfo.getParentsRelation(), contact.getOrgId(),
							avatarPath, value, cardValue,
							new WeakResultCallback(this))) {
						showProgressMessage(getString(R.string.submitting_data));
					}
				}
			}
			break;
		}
		case R.id.btn_delete: {
			String id = contactId;
			String userId = UserInfo.getInstance().getUserId();
			// The org id is looked up fresh from storage for the listener rather than read from
			// the loaded contact.
			String orgId = Contact.getOrgIdById(getActivity(), id, userId);
			if (null == deleteDialog) {
				deleteDialog = UiUtils.createDialog(getActivity());
				deleteDialog.setCanceledOnTouchOutside(false);
			}
			// The dialog is reused, but its message and buttons are set on every click so the
			// listener holds the current ids.
			deleteDialog.setMessage(getString(R.string.person_info_editor_confirm_delete));
			deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
			deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DeleteClickListener(this, id, orgId));
			deleteDialog.show();
			break;
		}
		case R.id.widget_card_container:
			// Request code 3053 brings the chosen title back to the card case in onActivityResult.
			startActivityForResult(SelectCardType.createIntent(getActivity()),
					3053);
			break;
		}
	}

	@Override
	public void onTextChanged(String path) {

	}

	@Override
	public void onConfirm() {
		// This stays up while the icon editor saves; onIconChanged or onDismiss clears it.
		showProgressMessage(getString(R.string.user_info_saving_avatar));
	}

	@Override
	public void onDismiss() {
		if (isAdded()) {
			showShortToast(R.string.user_info_save_avatar_failed);
			dismissProgress();
		}
	}

	@Override
	public void onIconChanged(EditIconView view, String path) {
		// An empty path counts as a failed save, so onDismiss shows the failure toast and clears
		// progress.
		if (StringUtil.isEmpty(path)) {
			onDismiss();
		} else if (isAdded()) {
			avatarPath = path;
			// The preview uses the new local path, which only leaves the device through
			// sendContactVCard on submit.
			contactIcon.setIconByType(contact.getType(), contactId, avatarPath);
			dismissProgress();
		}
	}

}
