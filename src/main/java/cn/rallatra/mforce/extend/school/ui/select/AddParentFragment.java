/*
 * Collects a student's name and a list of parents, then sends the first parent as a school contact
 * save or, in edit mode, an update. Arguments written by newInstance are read in onCreate and
 * onActivityCreated. onActivityCreated takes ownerId and entityId from the contact id, or from the
 * person parsed out of the JSON argument, which also fills the parents layout. Submitting builds a
 * ParentInfo, wraps it with buildRequest and passes it to SchoolContactManager with a weak
 * callback; the reply arrives in onDelayedResult. Editor results set the dirty flag, which makes
 * isSelectable ask before leaving.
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
import android.widget.ScrollView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.extend.school.ui.view.AddParentsLayout;
import cn.rallatra.mforce.extend.school.ui.view.AddParentsResult;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.message.ParentInfo;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class AddParentFragment extends ProgressDialogFragment
		implements DialogInterface.OnClickListener, View.OnClickListener, BooleanChecker {
	/**
	 * Package-private so ScrollToViewTask can scroll it after a parent item is added.
	 */
	ScrollView scrollView;
	private ArrayList<ParentInfo> parentContacts;
	private TextView nameView;
	private TextView studentNameView;
	private String json;
	private String ownerId;
	private String studentName;
	private AlertDialog dialog;
	private AddParentsLayout parentsLayout;
	private String contactId;
	private long entityId;
	private boolean editMode;
	/**
	 * Set when an editor activity returns an OK result; only the confirm dialog's click clears it.
	 */
	private boolean dirty;

	/**
	 * The bundle keys written here are the ones onCreate and onActivityCreated read back, so
	 * renaming a key on one side alone silently drops that value.
	 */
	public static AddParentFragment newInstance(boolean editMode,
			String json_string, String name, String contact_is) {
		final Bundle b = new Bundle();
		b.putBoolean("edit", editMode);
		b.putString("json_string", json_string);
		b.putString("name", name);
		b.putString("contact_id", contact_is);

		final AddParentFragment f = new AddParentFragment();
		f.setArguments(b);
		return f;
	}

	public final void onViewCreated(View view, Bundle saved) {
		super.onViewCreated(view, saved);
		UiUtils.setTextViewRes(view, R.string.add_parent_title);

		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

		nameView = (TextView) view.findViewById(R.id.name);
		parentsLayout = (AddParentsLayout) view.findViewById(R.id.parents);
		parentsLayout.setFragment(this);
		// Parent editors started from this layout come back through onActivityResult, which
		// forwards every request code of 200 or more to the layout.
		parentsLayout.resetRequestCodeBase();
		studentNameView = (TextView) view.findViewById(R.id.student_name);

		// Requires the parents layout to sit exactly two levels inside a ScrollView; any other
		// hierarchy makes this cast throw ClassCastException.
		scrollView = (ScrollView) parentsLayout.getParent().getParent();
		view.findViewById(R.id.add_parent).setOnClickListener(this);
	}

	public void onCreate(Bundle saved) {
		super.onCreate(saved);

		final Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("edit")) {
				editMode = args.getBoolean("edit", false);
			}

			if (args.containsKey("contact_id")) {
				contactId = args.getString("contact_id");
			}
			if (args.containsKey("name")) {
				studentName = args.getString("name");
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		return inflater.inflate(R.layout.school_add_parent, container, false);
	}

	public void onDestroyView() {
		super.onDestroyView();

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		case R.id.title_right_btn:
			final String name = studentNameView.getText().toString();
			final String label = getString(R.string.add_student_name);
			final String trimName = name.trim();
			final String studentName = (trimName.length() > 0 ? trimName
					: null);
			if (studentName == null) {
				showShortToast(getString(R.string.hint_input_what, label));
			}

			// Both the trimmed name and ownerId must be non-empty. A name of only spaces counts as
			// missing, and an empty ownerId stops here with no message.
			if (StringUtil.isEmpty(studentName) || StringUtil.isEmpty(ownerId)) {
				break;
			}

			final AddParentsResult results = parentsLayout.collectParents();
			if (!results.getSuccess()) {
				break;
			}

			final PersonInfo<ParentInfo> info = new PersonInfo<ParentInfo>();
			info.setName(studentName);
			info.setEntityId(entityId);
			info.setOwnerId(contactId);

			final ArrayList<ParentInfo> relatives = results.getParents();
			// The account string must hold a decimal number, because Long.parseLong below throws
			// NumberFormatException otherwise.
			final String uid = UserManager.getUserAccount(getActivity(), UserInfo
					.getInstance().getUserId());

			if (StringUtil.isEmpty(uid) || relatives == null) {
				return;
			}

			// Only the first collected parent is sent, and get(0) needs at least one entry.
			final ParentInfo relative = relatives.get(0);
			if (relative == null) {
				return;
			}

			final String parentName = relative.getName();
			final String mobile = relative.getMobile();
			final long studentEntityId = entityId;
			final long userAccount = Long.parseLong(uid);
			final String userType = String.valueOf(13);
			final long id = relative.getId();
			final String relation = relative.getParentsRelation();
			final String cardType = relative.getCardType();

			final ParentInfo parent = new ParentInfo();
			parent.setName(parentName);
			parent.setRemark(null);
			parent.setMobile(mobile);
			parent.setEntityId(studentEntityId);
			parent.setUserId(userAccount);
			parent.setUserType(userType);
			parent.setStatus("1");
			// The id is copied only when positive, so a relative whose id is 0 or less leaves the
			// new ParentInfo's id unset.
			if (id > 0L) {
				parent.setId(id);
			}
			if (!StringUtil.isEmpty(relation)) {
				parent.setParentsRelation(relation);
			}
			if (!StringUtil.isEmpty(cardType)) {
				parent.setCardType(cardType);
			}

			// The progress message is shown only when the manager returns true, so no spinner
			// waits on a request that was never started.
			if (editMode) {
				if (new SchoolContactManager(getActivity())
						.requestUpdateContact(UserInfo.getInstance().getUserId(),
								buildRequest(parent),
								new WeakResultCallback(this))) {
					showProgressMessage(getString(R.string.submitting_data));
				}
			} else {
				if (new SchoolContactManager(getActivity())
						.requestSaveContact(UserInfo.getInstance().getUserId(),
								buildRequest(parent),
								new WeakResultCallback(this))) {
					showProgressMessage(getString(R.string.submitting_data));
				}
			}

			break;

		case R.id.name_item:
			final Intent intent = SingleTextEditor.newToastIntent(getActivity(),
					getString(R.string.add_student_name), nameView.getText()
							.toString(), getString(R.string.hint_input_what,
							getString(R.string.add_student_name)));
			startActivityForResult(intent, 100);
			break;
		case R.id.add_parent:
			clearParents();
			// Posted so the scroll runs after this click handler returns; it scrolls to the top of
			// the clicked button.
			view.post(new ScrollToViewTask(this, view));
			break;
		}
	}

	/**
	 * Adds one more parent entry to the layout. onActivityCreated also calls it so that the screen
	 * starts with one entry when there is no JSON.
	 */
	private void clearParents() {
		parentsLayout.addParentItem();
	}

	/**
	 * The user must be a ParentInfo or the cast throws. When it is non-null, its card type is
	 * always set to null, which changes the caller's object. A card type of "2" gives one
	 * "o_vcard" metadata entry with status "2". A card type of "0", empty or null gives no entry,
	 * so setMetaDatas is skipped.
	 */
	private static PimInfoBean buildRequest(OrgUser user) {
		final PimInfoBean info = new PimInfoBean();

		final List<OrgUser> users = new ArrayList<OrgUser>();
		final List<RelationData> relations = new ArrayList<RelationData>();
		if (user != null) {
			users.add(user);
		}

		final ParentInfo parent = (ParentInfo) user;
		final List<MetaData> datas = new ArrayList<MetaData>();
		if (parent != null) {
			final String cardType = parent.getCardType();
			parent.setCardType(null);
			if(!StringUtil.isEmpty(cardType) && !"0".equals(cardType)) {
				final MetaData data = new MetaData();
				data.setMetaType("o_vcard");
				data.setStatus(cardType);
				datas.add(data);
			}
		}

		info.setUsers(users);
		if (!relations.isEmpty()) {
			info.setRelations(relations);
		}
		
		if (!datas.isEmpty()) {
			info.setMetaDatas(datas);
		}

		return info;
	}

	/**
	 * Handles only OK results that carry data. Codes of 200 or more, such as 205, go to the
	 * parents layout, and code 100 sets the name; both mark the screen dirty. Other codes go to
	 * the superclass.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode >= 200) {
				parentsLayout.handleActivityResult(requestCode, resultCode,
						data);
				dirty = true;
			} else {
				switch (requestCode) {
				case 100:

					nameView.setText(data.getStringExtra("text"));
					dirty = true;
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		if (isAdded()) {
			dismissProgress();
			final int status = result.getStatus();
			final PimInfoResult r = (PimInfoResult) result.getData();
			if (2 == status && r == null) {
				showShortToast(R.string.action_failed);
				return;
			}
			final Request request = result.getRequest();
			final int errorCode = result.getErrorCode();
			switch (request.getId()) {
			case 1282:
			case 1283:
				if (errorCode == 1) {
					finishWithResult(null);
				} else {
					showLongToast(R.string.action_failed);
				}
				break;
			default:
				break;
			}

			// These status messages are shown in addition to the request-specific handling above:
			// 0 is failure, -2 is timeout, otherwise the server message or, when the save failed,
			// a generic failure text.
			if (status == 0) {
				showShortToast(R.string.action_failed);
			} else if (-2 == status) {
				showShortToast(R.string.action_timeout);
			} else if (r != null && (errorCode != 1 || !StringUtil.isEmpty(r.getMsg()))) {
				String msg = r.getMsg();
				msg = StringUtil.isEmpty(msg) ? getString(R.string.action_failed)
						: msg;
				showShortToast(msg);
			}
		}
	}

	@Override
	public final boolean isSelectable() {
		if (dirty) {
			dialog = UiUtils.createConfirmDialog(getActivity(), this);
			dialog.show();
			return true;
		}
		return false;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which) {
		dirty = false;
		getActivity().onBackPressed();
	}

	@Override
	public final void onActivityCreated(Bundle saved) {
		super.onActivityCreated(saved);
		final Bundle args = getArguments();
		json = args.getString("json_string");

		if (!StringUtil.isEmpty(contactId)) {
			ownerId = Contact.getOrgIdById(getActivity(), contactId, UserInfo.getInstance().getUserId());
			entityId = Long.parseLong(contactId);
		}

		if (!StringUtil.isEmpty(json)) {
			final PersonInfo info = PersonInfo.parsePerson(json);

			ownerId = String.valueOf(info.getOwnerId());
			entityId = info.getEntityId();
			parentContacts = info.getRelatedPersons();
			if (parentContacts != null && !parentContacts.isEmpty()) {
				parentsLayout.showParents(parentContacts, true);
			}
		}
		studentNameView.setText(studentName==null ? "" : studentName);

		// With no JSON there are no existing parents, so one empty entry is added for input.
		if (StringUtil.isEmpty(json)) {
			clearParents();
		}
	}
}
