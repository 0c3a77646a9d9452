/*
 * Sets up the shared person-info editor for one contact. The factory passes the contact id through
 * the arguments, and the overrides lock the organization field, fix the contact type and supply
 * the delete button's label.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;

import cn.rallatra.mforce.ui.fragment.PersonInfoEditorFragment;
import cn.soldalix.mforce.R;

public final class DeleteStudentFragment extends PersonInfoEditorFragment {

    /**
     * Use this factory rather than the constructor so that the contact_id argument is set.
     */
    public static DeleteStudentFragment loadContact(String contactId) {
        DeleteStudentFragment fragment = new DeleteStudentFragment();

        Bundle arg = new Bundle();
        arg.putString("contact_id", contactId);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    protected boolean isOrgEditable() {
        return false;
    }

    @Override
    protected int getContactType() {
        return 11;
    }

    @Override
    protected String getDeleteText() {
        return getString(R.string.student_info_action_delete);
    }
}
