package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.ui.fragment.MultiPersonFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Specializes MultiPersonFragment for adding teachers by hand. It supplies the add-person label,
 * sets its own title text after the base view setup, and stores the selector flag, title,
 * organization name and contacts through the base class's putArguments.
 */
public final class AddTeacherByHandFragment extends MultiPersonFragment {
	@Override
	protected final String getAddPersonLabel() {
		return getString(R.string.add_one_teacher_by_hand);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setTextViewRes(view, R.string.new_teacher_title);
	}

	public static AddTeacherByHandFragment newInstance(ArrayList<LocalContactManager.ContactEntity> contacts, boolean multiSelector, String title, String organizationName) {
        final AddTeacherByHandFragment fragment = new AddTeacherByHandFragment();
        putArguments(fragment, multiSelector, title, organizationName, contacts);
        return fragment;
    }
}
