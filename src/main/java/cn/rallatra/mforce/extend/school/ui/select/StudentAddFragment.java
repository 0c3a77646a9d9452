package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.ui.fragment.MultiPersonFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Student variant of the multi-person picker (BatchAddPerson with add_student, AddMultiPerson),
 * the counterpart of AddTeacherByHandFragment: besides the add-button label and the title, each
 * row is a student (contact type 12) of the class given as the organization.
 */
public final class StudentAddFragment extends MultiPersonFragment {
	@Override
	protected final PersonInfo newPerson() {
		final PersonInfo person = super.newPerson();
		person.setCategory(String.valueOf(12));
		return person;
	}

	@Override
	protected final String getAddPersonLabel() {
		return getString(R.string.add_one_student_by_hand);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setTextViewRes(view, R.string.add_student_title);
	}

	public static StudentAddFragment newInstance(boolean fromLocalContacts, String organizationId,
			String organizationName, ArrayList<LocalContactManager.ContactEntity> contacts) {
		final StudentAddFragment fragment = new StudentAddFragment();
		putArguments(fragment, fromLocalContacts, organizationId, organizationName, contacts);
		return fragment;
	}
}
