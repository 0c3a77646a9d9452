/*
 * Edits an existing teacher record on top of the add-teacher screen by adding an avatar editor, a
 * delete button and a submit button in the title bar. On submit it reloads the stored person and
 * builds a PersonInfo carrying only the fields the form changed. It folds the relation and course
 * lists together with the static merge helpers and then uploads the result. Delete goes through a
 * confirm dialog and DeleteConfirmListener2 back into submitDelete. Both requests report to
 * onDelayedResult, which finishes the screen on success, and an avatar URL from onIconChanged
 * waits in iconUrl until the next submit.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.message.CourseInfo;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconCallback;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EditTeacherFragment extends AddTeacherFragment2 implements
		EditIconCallback {

	private ContactIcon contactIcon;
	/**
	 * Record reloaded from the database at submit time; the form's contact is compared against it
	 * field by field.
	 */
	private PersonInfo editedContact;
	private Button deleteButton;
	private AlertDialog deleteDialog;
	private EditIconView iconView;

	/**
	 * Set only by a successful avatar change; when non-empty, the avatar goes out with the next
	 * submit.
	 */
	private String iconUrl;

	public static EditTeacherFragment newInstance(Intent intent) {
		Bundle arg = buildArgs(intent);
		EditTeacherFragment fragment = new EditTeacherFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	/**
	 * Merges courses that share the same key by joining their course names
	 * with ",". The key is the class id, or the id when {@code merge} is true.
	 * 
	 * @param values
	 *            courses before merge
	 * @param merge
	 *            whether to use the id instead of the class id as key
	 * @return entries after merge, or null if values is null or empty
	 */
	private static ArrayList<CourseInfo> mergeByKey(List<CourseInfo> values,
			boolean merge) {
		// Stays null until the first value is seen, so callers get null rather than an empty list
		// when there is no input.
		ArrayList<CourseInfo> m = null;
		if (values != null && !values.isEmpty()) {
			HashMap<String, CourseInfo> map = new HashMap<String, CourseInfo>();
			for (CourseInfo value : values) {
				String k = null;
				if (!merge) {
					k = value.getClassId();
				} else {
					k = value.getId();
				}
				// Merging mutates the first CourseInfo seen for a key; later values with that key
				// only add their course text to it.
				CourseInfo old = map.get(k);
				String course = old != null ? old.getCourse() : null;
				String c = value.getCourse();
				if (c == null) {
					c = "";
				}
				String course2 = null;
				if (!StringUtil.isEmpty(course)) {
					course2 = StringUtil.join(course, ",", c);
				} else {
					// If a key repeats while the stored course is still empty, the result starts
					// with a comma. Example: A(key 5, empty course) then B(key 5, Art) leaves A
					// with ",Art"; if A had Math, its text becomes Math and Art joined by ",".
					course2 = old != null ? String.format(",%s", c) : c;
				}
				old = old != null ? old : value;
				old.setCourse(course2);
				map.put(k, old);
				if (m == null) {
					m = new ArrayList<CourseInfo>();
				}
				// contains relies on CourseInfo equality; the list keeps keys in the order they
				// first appear.
				if (!m.contains(old)) {
					m.add(old);
				}
			}

			map.clear();
		}

		return m;
	}

	/**
	 * This method is used to merge relation in changed to old entry
	 * 
	 * @param c
	 *            changed and used as result
	 * @param oldRelations
	 *            old relation array
	 * @param relations
	 *            changed relation array
	 */
	private static void mergeSubItems(PersonInfo c,
			List<RelationInfo> oldRelations, List<RelationInfo> relations) {
		if (relations != null && !relations.isEmpty()) {
			// Remove relation which has same id, org name and duty
			if (oldRelations != null && !oldRelations.isEmpty()) {
				// Filtering of the loaded relations runs only when the form side has entries;
				// otherwise loaded entries keep whatever status they had until they are marked d
				// below.
				for (Iterator<RelationInfo> i = relations.iterator(); i
						.hasNext();) {
					RelationInfo r = i.next();
					String p = r.getStatus();
					// Loaded relations already marked 0 or d are dropped and are not resent.
					if ("0".equals(p) || "d".equals(p)) {
						i.remove();
						continue;
					}
					String id = r.getId();
					String orgName = r.getOrgName();
					String duty = r.getInfo();
					boolean has = false;
					for (Iterator<RelationInfo> i2 = oldRelations
							.iterator(); i2.hasNext();) {
						RelationInfo r2 = i2.next();
						if (StringUtil.equalsNonNull(r2.getId(), id)
								&& StringUtil.equalsNonNull(
										r2.getOrgName(), orgName)
								&& StringUtil.equalsNonNull(r2.getInfo(),
										duty)) {
							// Each match consumes one form entry, so two identical loaded
							// relations need two matching form entries before both are dropped.
							oldRelations.remove(r2);
							has = true;
							break;
						}
					}
					if (has) {
						i.remove();
					}
				}
			}
		}

		// Remaining changed relations are marked as deleted and put in front
		if (relations != null && !relations.isEmpty()) {
			// Example: form [X, Y] and loaded [X, Z] give X leaving both lists and Z being marked
			// d, so the result is [Z(d), Y]; inserting at index 0 reverses the order of the loaded
			// relations that remain.
			if (oldRelations == null) {
				oldRelations = new ArrayList<RelationInfo>();
			}
			for (RelationInfo changedRelation : relations) {
				changedRelation.setStatus("d");
				oldRelations.add(0, changedRelation);
			}
		}
		// c receives the form-side list object itself, which onClick builds as a fresh copy.
		c.setRelationInfos(oldRelations);
	}

	/**
	 * This method is used to merge course in changed to old entry
	 * 
	 * @param c
	 *            changed and used as result
	 * @param oldTeacherCourse
	 *            old course array
	 * @param classInfos
	 *            changed class info array
	 */
	private static void mergeEntries(PersonInfo c,
			List<CourseInfo> oldTeacherCourse, List<CourseInfo> classInfos) {
		// Same steps as mergeSubItems, but courses match on class id, class name and course text,
		// and that text is the comma-joined text left by mergeByKey.
		if (classInfos != null && !classInfos.isEmpty()) {
			// Remove course which has same classId, class name and course
			if (oldTeacherCourse != null && !oldTeacherCourse.isEmpty()) {
				for (Iterator<CourseInfo> i = classInfos.iterator(); i.hasNext();) {
					CourseInfo r = i.next();
					String p = r.getStatus();
					if ("0".equals(p) || "d".equals(p)) {
						i.remove();
						continue;
					}
					String id = r.getClassId();
					String orgName = r.getClassName();
					String duty = r.getCourse();
					boolean has = false;
					for (Iterator<CourseInfo> i2 = oldTeacherCourse
							.iterator(); i2.hasNext();) {
						CourseInfo r2 = i2.next();
						if (StringUtil.equalsNonNull(r2.getClassId(), id)
								&& StringUtil.equalsNonNull(
										r2.getClassName(), orgName)
								&& StringUtil.equalsNonNull(r2.getCourse(),
										duty)) {
							oldTeacherCourse.remove(r2);
							has = true;
							break;
						}
					}
					if (has) {
						i.remove();
					}
				}
			}
		}

		// Remaining changed courses are marked as deleted and put in front
		if (classInfos != null && !classInfos.isEmpty()) {
			if (oldTeacherCourse == null) {
				oldTeacherCourse = new ArrayList<CourseInfo>();
			}
			for (CourseInfo changedEntry : classInfos) {
				changedEntry.setStatus("d");
				oldTeacherCourse.add(0, changedEntry);
			}
		}
		// The teach list is null when both inputs are null or empty.
		c.setTeachInfo(oldTeacherCourse);
	}

	void submitDelete(String contactId, String userId, String orgId,
			String status, String appVersion) {
		// Progress shows only when verifyContact returns true; the outcome reaches onDelayedResult
		// through the weak callback.
		if (new ContactManager(getActivity()).verifyContact(
				userId, contactId, orgId, status, appVersion,
				new WeakResultCallback(this))) {
			showProgressMessage(getString(R.string.submitting_data));
		}
	}

	@Override
	public void onConfirm() {
		// Shows the avatar-saving progress that onIconChanged or onDismiss later clear.
		showProgressMessage(getString(R.string.user_info_saving_avatar));
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		deleteButton = (Button) view.findViewById(R.id.btn_delete);

		iconView = (EditIconView) view.findViewById(R.id.user_icon);
		iconView.setVisibility(View.VISIBLE);

		contactIcon = (ContactIcon) view.findViewById(R.id.icon);

		iconView.init(UserInfo.getInstance().getUserId(), this, this);

		// The parent's text button in the title bar is hidden and replaced by an image button that
		// reports clicks to this fragment.
		UiUtils.findTitleRightButton(view).setVisibility(View.GONE);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
	}

	@Override
	public void onIconChanged(EditIconView view, String iconUrl) {
		// An empty URL counts as a failure, and onDismiss shows the failure toast and clears
		// progress.
		if (StringUtil.isEmpty(iconUrl)) {
			onDismiss();
			return;
		}
		// Ignored once the fragment is no longer added, so a late result neither stores the URL
		// nor touches views.
		if (isAdded()) {
			this.iconUrl = iconUrl;
			dismissProgress();
			PersonInfo c = getContact();
			if (c != null) {
				// Integer.parseInt throws if the contact's type is not numeric.
				contactIcon.setIconByType(Integer.parseInt(c.getType()),
						c.getPersonId(), this.iconUrl);
			}
		}
	}

	@Override
	public void onTextChanged(String text) {
		// Nothing to do
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.edit_teacher_title);
	}

	@Override
	protected void onDelayedResult(Result result) {
		// The parent sees every result first; this method then acts only on request ids 770 and
		// 779.
		super.onDelayedResult(result);

		if (!isAdded()) {
			return;
		}
		dismissProgress();
		switch (result.getRequest().getId()) {
		case 770:
			// Success needs result status 2 and response code 1; the break inside the if leaves
			// the switch, and every other case falls through to showError.
			if (result.getStatus() == 2) {
				BaseResp resp = (BaseResp) result.getData();
				if (resp != null) {
					int c = resp.getCode();
					if (c == 1) {
						saveAndFinish();
						break;
					}
				}
			}
			NetworkUtils2.showError(getActivity(), result);
			break;
		case 779:
			if (result.getStatus() == 2) {
				BaseResp resp = (BaseResp) result.getData();
				if (resp != null) {
					int c = resp.getCode();
					if (c == 1) {
						// Unlike 770, success here finishes with a result intent that carries
						// del_success set to true instead of calling saveAndFinish.
						Intent data = new Intent();
						data.putExtra("del_success", true);
						finishWithResult(data);
						break;
					}
				}
			}
			NetworkUtils2.showError(getActivity(), result);
			break;
		default:
			break;
		}
	}

	@Override
	protected String getSaveText() {
		return this.getString(R.string.submit);
	}

	@Override
	public void onDismiss() {
		if (!isAdded()) {
			return;
		}
		showShortToast(R.string.user_info_save_avatar_failed);
		dismissProgress();
	}

	@Override
	protected void refreshViews() {
		super.refreshViews();

		PersonInfo c = getContact();
		if (c != null) {
			// Can not delete user himself
			if (!StringUtil.equalsNonNull(c.getPersonId(), UserInfo
					.getInstance().getUserId())) {
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(this);
			}

			contactIcon.setIconByType(Integer.parseInt(c.getType()),
					c.getPersonId(), c.getAvatar());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 4097 to 4099 go to the icon editor only on RESULT_OK; other result codes
		// for them reach the parent.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Results handled by the icon editor
			case 4097:
			case 4098:
			case 4099:
				iconView.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			// Nothing is sent when validateInput fails.
			if (validateInput()) {
				ContactManager cm = new ContactManager(getActivity());
				PersonInfo c = getContact();

				// Merge changed to received contact
				String contactId = c.getPersonId();
				ArrayList<Integer> types = new ArrayList<Integer>();
				types.add(11);
				types.add(2);

				// The stored copy is loaded for types 11 and 2; if it comes back null, the whole
				// form contact c is uploaded instead of a diff.
				editedContact = ContactManager.loadPersonInfo(
						getActivity(), contactId,
						UserInfo.getInstance().getUserId(), types);
				if (editedContact != null) {
					// Starts from the person id alone, so the upload carries only the fields that
					// differ from the stored copy.
					PersonInfo newContact = new PersonInfo();
					newContact.setPersonId(c.getPersonId());
					if (!StringUtil.equalsNonNull(editedContact.getMobile(),
							c.getMobile())) {
						newContact.setMobile(c.getMobile());
					}
					if (!StringUtil.equalsNonNull(editedContact.getEmail(),
							c.getEmail())) {
						newContact.setEmail(c.getEmail());
					}
					if (!StringUtil.equalsNonNull(
							editedContact.getOrgName(), c.getOrgName())) {
						newContact.setOrgName(c
								.getOrgName());
					}
					// Compared as long values, so both birthdays must be non-null here.
					if (editedContact.getBirthday().longValue() != c.getBirthday()
							.longValue()) {
						newContact.setBirthday(c.getBirthday().longValue());
					}
					if (!StringUtil.equalsNonNull(editedContact.getRemark(),
							c.getRemark())) {
						newContact.setRemark(c.getRemark());
					}

					// Set iconUrl to changed contact if has changed
					if (!StringUtil.isEmpty(iconUrl)) {
						newContact.setAvatar(iconUrl);
					}
					// Both lists are fresh copies, so the merge never changes the lists held by c
					// or editedContact; the RelationInfo objects inside are shared, so marking
					// them d changes the stored copy's objects too.
					List<RelationInfo> oldRelations = new ArrayList<RelationInfo>();
					if (c.getRelationInfos() != null
							&& !c.getRelationInfos().isEmpty()) {
						oldRelations.addAll(c.getRelationInfos());
					}

					List<RelationInfo> relations = new ArrayList<RelationInfo>();
					if (editedContact.getRelationInfos() != null
							&& !editedContact.getRelationInfos().isEmpty()) {
						relations.addAll(editedContact
								.getRelationInfos());
					}
					mergeSubItems(newContact, oldRelations, relations);

					// Form courses are grouped by class id and stored courses by id, so each side
					// has one entry per key with comma-joined course text before the diff.
					List<CourseInfo> oldTeacherCourse = mergeByKey(
							c.getTeachInfo(), false);
					List<CourseInfo> classInfos = mergeByKey(
							editedContact.getTeachInfo(), true);
					mergeEntries(newContact, oldTeacherCourse, classInfos);
					// Replaced changed to new
					c = newContact;
				}

				// Submit new changed to server
				if (cm.uploadContactInfo(c, new WeakResultCallback(this))) {
					showProgressMessage(getString(R.string.submitting_data));
				}
			}
			break;
		case R.id.btn_delete:
			// getContact must be non-null here; refreshViews wires this button only when a contact
			// exists.
			String contactId = getContact().getPersonId();
			String orgId = UserInfo.getInstance().getUserId();
			// The value passed on as the name is an org id looked up for this contact and user.
			String name = Contact.getOrgIdById(getActivity(), contactId, orgId);
			// The dialog is built once and reused; its buttons are replaced on every click, so the
			// confirm listener always holds the current contact.
			if (deleteDialog == null) {
				deleteDialog = UiUtils.createDialog(getActivity());
				deleteDialog.setCanceledOnTouchOutside(false);
			}

			deleteDialog
					.setMessage(getString(R.string.person_info_editor_confirm_delete));
			deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel), (DialogInterface.OnClickListener) null);
			deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok), new DeleteConfirmListener2(this,
							contactId, name));
			deleteDialog.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view, so the next delete click builds a new dialog.
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}
}
