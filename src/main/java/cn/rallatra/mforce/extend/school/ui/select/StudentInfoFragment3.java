/*
 * Shows a contact's organization info through the shared base fragment. It adds a chat button once
 * the contact is loaded and opens the student info editor from the title's right button.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.mforce.extend.school.ui.StudentInfoEditor;
import cn.rallatra.mforce.ui.fragment.ContactOrgInfoFragment;
import cn.soldalix.mforce.R;

public final class StudentInfoFragment3 extends ContactOrgInfoFragment {

	public static StudentInfoFragment3 newFragment(int type, String memberId, String memberName,
			String contactName, boolean isSelf) {
		StudentInfoFragment3 f = new StudentInfoFragment3();
		ContactOrgInfoFragment.setFragmentArguments(f, type, memberId, memberName, contactName, isSelf);
		return f;
	}

	@Override
	protected void addExtraProps(LayoutInflater inflater) {
		// No chat button is added while no contact is loaded.
		if (getContact() != null) {

			addChatButton(inflater, getActivity(), -10000);

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.title_right_btn:
				// Request code 0 is used; contactId is inherited from the base fragment.
				startActivityForResult(StudentInfoEditor.createIntent(getActivity(), contactId), 0);
				break;

			default:
				super.onClick(v);
				break;
		}

	}
}
