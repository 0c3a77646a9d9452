/*
 * Lets the user edit the name and avatar of the contact related to the logged-in user, with the
 * base class providing the editing UI. onCreate looks up that contact and seeds contactId, name
 * and avatar from it, or finishes the activity if there is none. The getters hand these values to
 * the base class. submitInfo writes the edited name and avatar into the recent-contact rows for
 * that contact and user, then finishes.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.RecentContactUris;
import cn.rallatra.mforce.ui.fragment.PersonalInfoFragment2;
import cn.rallatra.mforce.ui.fragment.StatusMessage;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class StudentInfoFragment extends PersonalInfoFragment2 {

	private String contactId;

	private String name;

	private String avatar;

	@Override
	protected final ArrayList<StatusMessage> createDefaultAvatars() {
		ArrayList<StatusMessage> templates = new ArrayList<StatusMessage>();
		templates.add(new StatusMessage(R.drawable.def_12_1, "def_12_1"));
		templates.add(new StatusMessage(R.drawable.def_12_2, "def_12_2"));
		templates.add(new StatusMessage(R.drawable.def_12_3, "def_12_3"));
		templates.add(new StatusMessage(R.drawable.def_12_4, "def_12_4"));
		templates.add(new StatusMessage(R.drawable.def_12_5, "def_12_5"));
		templates.add(new StatusMessage(R.drawable.def_12_6, "def_12_6"));
		templates.add(new StatusMessage(R.drawable.def_12_7, "def_12_7"));
		return templates;
	}

	@Override
	protected final String getCurrentName() {
		return name;
	}

	@Override
	protected final String getCurrentAvatar() {
		return avatar;
	}

	/**
	 * Returns the related contact's id rather than the logged-in user's id, so the base class
	 * works on that contact.
	 */
	@Override
	protected final String getUserId() {
		return contactId;
	}

	@Override
	protected final int getGridColumns() {
		return 0;
	}

	@Override
	protected final void submitInfo() {
		ContentValues values = new ContentValues();
		values.put("name", this.getNameText());
		values.put("avatar", this.getAvatarUrl());
		// Updates every row matching both the contact id and the current user id, then closes the
		// activity.
		getActivity().getContentResolver().update(RecentContactUris.uri, values,
				"contactId=? AND userId=?",
				new String[] { contactId, UserInfo.getInstance().getUserId() });
		getActivity().finish();
	}

	public StudentInfoFragment() {
		super();
	}

	public static StudentInfoFragment newInstance() {
		return new StudentInfoFragment();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		UiUtils.setTextViewRes(root, R.string.complete_student_info_title);
		UiUtils.findTitleRightButton(root).setText(R.string.account_init_done);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_btn:
			// The submit button is ignored while no related contact was found, so submitInfo never
			// runs with a null contactId.
			if (contactId != null) {
				super.onClick(view);
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contact c = UserManager.findRelatedContact(getActivity(), UserInfo
				.getInstance().getUserId());
		// Without a related contact there is nothing to edit, so the activity is closed and the
		// fields stay null.
		if (c == null) {
			getActivity().finish();
			return;
		} else {
			contactId = c.getContactId();
			name = c.getName();
			avatar = c.getAvatar();
		}
	}
}
