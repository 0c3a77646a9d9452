/*
 * Shows a class's details as three member grids (class directors, teachers, students) with counted
 * labels. It adds an activation row, an edit button and a switch to the class's parent screen. It
 * builds on ContactInfoFragment: onViewCreated finds the extra views, and onDataPrepared hooks
 * each grid to a role listener that calls back into the matching on*MemberClick method. Contact
 * changes and refresh requests reload data and then call refreshAllGrids. activatedCount and
 * activatedTotal, set in updateActivatedCount, later decide in onClick where the activation row
 * leads.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.ui.ActivatedInfo;
import cn.rallatra.mforce.extend.school.ui.ActivatedRank;
import cn.rallatra.mforce.extend.school.ui.ClassParent;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.fragment.ContactInfoFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridItem;
import cn.soldalix.mforce.R;

public class ClassInfoFragment extends ContactInfoFragment {

	/**
	 * This class's own contact record, as the subclasses reload it after loadContacts; null until
	 * then.
	 */
	protected Contact contact;

	private Button leftButton;
	private Button rightButton;

	private View rankContainer;
	private TextView activatedText;
	/**
	 * Both counts are filled by updateActivatedCount and read by onClick for the activation row;
	 * they stay 0 until then.
	 */
	private int activatedCount;
	private int activatedTotal;

	private TextView managerText;
	private TextView teacherText;
	private TextView studentText;

	/**
	 * Passes the arguments through ContactInfoFragment.attachContactArgs; a readOnly screen gets
	 * no chat button and no edit access.
	 */
	public static ClassInfoFragment newInstance(int contactType,
			String contactId, String contactName, boolean readOnly) {
		ClassInfoFragment fragment = new ClassInfoFragment();
		ContactInfoFragment.attachContactArgs(fragment, contactType, contactId,
				contactName, readOnly);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.switch_button_class_info;
	}

	/**
	 * Skipped when contactName equals a fixed name string, and added only when the user has an
	 * active app record under the id 515151.
	 */
	protected void addChatButton(LayoutInflater inflater) {
		if (!"\u672a\u5206\u914d\u73ed\u7ea7".equals(contactName)) {
			if (AppRecord.existsActive(getActivity(), "515151",
					UserInfo.getInstance().getUserId())) {
				// -11 is the chat button id handled in onClick
				addActionButton(inflater,
						getString(R.string.class_info_action_chat),
						-11, R.drawable.btn_blue);
			}
		}
	}

	/**
	 * Keeps the reloaded record of this class and shows its current name in the class name row.
	 * A null record (the class is gone) changes nothing.
	 */
	protected final void setContact(Contact contact) {
		this.contact = contact;
		if (contact != null) {
			contactName = contact.getName();
			if (parentNameText != null) {
				parentNameText.setText(contactName != null ? contactName : "");
			}
		}
	}

	@Override
	protected void onContentViewCreated(View container) {
		// The title-right button becomes the edit button, and its clicks reach onClick as
		// title_right_btn.
		Button edit = UiUtils.findTitleRightButton(container);
		edit.setText(R.string.edit);
		edit.setOnClickListener(this);

		String userId = UserInfo.getInstance().getUserId();
		int relationStatus = ContactManager.checkRelation(getActivity(),
				contactId != null ? contactId : "", userId, false);

		// Shown only when checkRelation reports a nonzero status and the screen is not read-only.
		if (relationStatus != 0 && !readOnly) {
			edit.setVisibility(View.VISIBLE);
		} else {
			edit.setVisibility(View.GONE);
		}
		// This check comes last, so the fixed name hides the button even when the relation would
		// allow editing.
		if ("\u672a\u5206\u914d\u73ed\u7ea7".equals(contactName)) {
			edit.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isObservingEnabled() {
		return true;
	}

	/**
	 * Each label is updated only when both its grid and its text view exist, and a grid with no
	 * data source counts as zero. Zero shows the bare label, and a higher count fills the counted
	 * format; for example, 3 teachers give text_with_counted_persons filled with the teacher label
	 * and 3.
	 */
	protected void updateCounts() {
		if (null != managerGrid && null != managerText) {
			MemberGridItem managerItem = managerGrid.getDataSource();
			int managerCount = (null != managerItem) ? managerItem.getCount()
					: 0;

			if (managerCount > 0) {
				managerText.setText(getString(R.string.text_with_counted_persons,
						getString(R.string.class_director), managerCount));
			} else {
				managerText.setText(getString(R.string.class_director));
			}
		}

		if (null != memberGrid && null != teacherText) {
			MemberGridItem memberItem = memberGrid.getDataSource();
			int memberCount = (null != memberItem) ? memberItem.getCount() : 0;

			if (memberCount > 0) {
				teacherText.setText(getString(R.string.text_with_counted_persons,
						getString(R.string.teacher), memberCount));
			} else {
				teacherText.setText(getString(R.string.teacher));
			}
		}

		if (null != studentGrid && null != studentText) {
			MemberGridItem studentItem = studentGrid.getDataSource();
			int studentCount = (null != studentItem) ? studentItem.getCount()
					: 0;
			if (studentCount > 0) {

				studentText.setText(getString(R.string.text_with_counted_persons,
						getStudentMemberText(), studentCount));
			} else {
				studentText.setText(getStudentMemberText());
			}
		}
	}

	/**
	 * Empty here; StudentItemClickListener calls it, and subclasses can override it.
	 */
	protected void onStudentItemClick(AdapterView<?> parent, View view) {

	}

	/**
	 * The grid listener passes its type in as position. Only 2 is handled: it opens the contact's
	 * info screen from obj, which must then be a Contact. Any other value returns false.
	 */
	protected boolean onStudentMemberClick(int position, Object obj) {
		boolean handled = false;
		if (position == 2) {
			Contact contact = (Contact) obj;
			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
					contact.getType(), contact.getContactId(),
					contact.getName(), contact.getAvatar(), false);
			startActivity(intent);
			handled = true;
		}

		return handled;
	}

	protected void onManagerItemClick(AdapterView<?> parent, View view) {

	}

	/**
	 * Same rule as onStudentMemberClick, applied to the class-director grid.
	 */
	protected boolean onManagerMemberClick(int position, Object obj) {
		boolean handled = false;
		if (position == 2) {
			Contact contact = (Contact) obj;
			startActivity(ContactInfo.createIntentWithAvatar(getActivity(),
					contact.getType(), contact.getContactId(),
					contact.getName(), contact.getAvatar(), false));
			handled = true;
		}

		return handled;
	}

	@Override
	protected String getStudentMemberText() {
		return getString(R.string.class_info_student);
	}

	protected void onTeacherItemClick(AdapterView<?> parent, View view) {

	}

	/**
	 * Same rule as onStudentMemberClick, applied to the teacher grid.
	 */
	protected boolean onTeacherMemberClick(int position, Object obj) {
		boolean handled = false;
		if (position == 2) {
			Contact contact = (Contact) obj;
			startActivity(ContactInfo.createIntentWithAvatar(getActivity(),
					contact.getType(), contact.getContactId(),
					contact.getName(), contact.getAvatar(), false));
			handled = true;
		}

		return handled;

	}

	@Override
	protected void onDataPrepared() {
		// Expects all three grids and their adapters to exist once data is prepared; each listener
		// routes clicks back to this fragment by role.
		managerGrid.setGridActionListener(new GridActionListener(managerGrid, managerAdapter,
				new ManagerGridListener(this)));

		memberGrid.setGridActionListener(new GridActionListener(memberGrid, memberAdapter,
				new TeacherGridListener(this)));

		studentGrid.setGridActionListener(new GridActionListener(studentGrid, studentAdapter,
				new StudentGridListener(this)));
	}

	@Override
	protected void refreshAllGrids() {
		// The grids are refreshed before the counts are read from their data sources.
		managerGrid.refresh();
		memberGrid.refresh();
		studentGrid.refresh();
		updateActivatedCount();
		updateCounts();
	}

	/**
	 * Skipped when the layout has no activation text. The activated count is capped at the total,
	 * so 30 counted against 25 members shows 25 of 25, and a total of 0 clears the text.
	 */
	protected final void updateActivatedCount() {
		if (null != activatedText) {
			activatedCount = Contact.countByStatusAndRelation(getActivity(),
					contactId, UserInfo.getInstance().getUserId(),
					"1", String.valueOf(13));

			activatedTotal = Contact.countOrgSubMembers(getActivity(),
					contactId, UserInfo.getInstance().getUserId());
			if (activatedTotal > 0) {
				if (activatedCount > activatedTotal) {
					activatedCount = activatedTotal;
				}
				activatedText.setText(getString(R.string.activated_number_fmt,
						activatedCount, activatedTotal));
			} else {
				activatedText.setText("");
			}
		}
	}

	@Override
	protected final void onContactChanged() {
		// Contact info is reloaded before the contacts, and the grids refresh only after both
		// loads.
		loadContactInfo();
		loadContacts();
		refreshAllGrids();
	}

	@Override
	protected final void onRefreshRequested() {
		// A refresh reloads only the contacts, not the contact info.
		loadContacts();
		refreshAllGrids();
	}

	@Override
	protected final String getManagerLabel() {
		return getString(R.string.class_director);
	}

	@Override
	protected final String getMemberLabel() {
		return getString(R.string.teacher);
	}

	@Override
	protected final String getNameLabel() {
		return getString(R.string.grade);
	}

	@Override
	protected final String getParentNameLabel() {
		return getString(R.string.classes);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.title_left_btn: {
			getActivity().onBackPressed();
			break;
		}
		case R.id.title_right_btn: {
			FragmentManager fm = getFragmentManager();
			// Opens ClassInfoFragment2 as an editable screen for the same class.
			Fragment fragment = ClassInfoFragment2.newInstance(contactType,
					contactId, contactName, false, true);

			UiUtils.addFragmentToContent(fm, fragment);
			break;
		}
		case R.id.switch_btn_right: {
			Intent intent = ClassParent.createIntent(getActivity(), contactId,
					contactName);

			FragmentManager fm = getFragmentManager();
			Fragment fragment = ClassParent.getFragment(intent);
			// When there is a back stack, its top entry is popped and the parent screen is added
			// as a new entry. Without one, the parent screen replaces the content and no
			// back-stack entry is recorded.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
				FragmentTransaction t1 = fm.beginTransaction();
				t1.add(R.id.content_frame, fragment).addToBackStack(null)
						.commit();
			} else {
				fm.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
			}
			break;
		}
		// Opens Chat for this contact id, started for a result with request code 9.
		case -11:
			// chat button added by addChatButton
			startActivityForResult(Chat.createIntent(getActivity(), contactId),
					9);
			break;
		case R.id.widget_child_container: {
			// When every member is activated or the class has no members, the row opens the rank
			// screen; otherwise it opens ActivatedInfo for this class.
			if (activatedCount == activatedTotal || activatedTotal == 0) {
				Intent intent = ActivatedRank.createIntent(getActivity());
				startActivity(intent);
			} else {
				startActivity(ActivatedInfo.createIntent(getActivity(),
						contactId));
			}
			break;
		}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The left switch button stands for this screen and starts selected, and the right one
		// leads to the parent screen through onClick. Both are optional in the layout.
		leftButton = (Button) view.findViewById(R.id.switch_btn_left);
		if (null != leftButton) {
			leftButton.setSelected(true);
			leftButton.setText(R.string.class_info_title);
			leftButton.setOnClickListener(this);
		}
		rightButton = (Button) view.findViewById(R.id.switch_btn_right);
		if (null != rightButton) {
			rightButton.setOnClickListener(this);
			rightButton.setText(R.string.class_info_parent_title);
			rightButton.setSelected(false);
		}

		// Read-only screens get no chat button.
		if (!readOnly) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			addChatButton(inflater);
		}

		// The activation row and its value text feed onClick and updateActivatedCount; either may
		// be missing from the layout.
		rankContainer = view.findViewById(R.id.widget_child_container);
		activatedText = (TextView) view.findViewById(R.id.widget_form_item_value);

		if (null != rankContainer) {
			rankContainer.setOnClickListener(this);
		}

		// Label views for updateCounts, which skips any that are missing.
		managerText = (TextView) view.findViewById(R.id.manager_text);
		teacherText = (TextView) view.findViewById(R.id.members_text);
		studentText = (TextView) view.findViewById(R.id.student_member_text);
	}

}
