/*
 * Form offering ways to add students to an organization: a manual-entry row, plus a row with the
 * count of unassigned students that appears only when that count is above zero. onCreate looks up
 * the current user's school and counts its unassigned members, and createProperties reads that
 * count. A tap on id 257 starts BatchAddPerson with code 4002. A tap on id 256 starts a contact
 * selection within the school with code 4001. Other ids go to the superclass.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.BatchAddPerson;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.fragment.PropertyFormFragment;
import cn.rallatra.mforce.ui.fragment.PropertyItem;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class AddStudentOptionsFragment extends PropertyFormFragment {

    /**
     * schoolId stays null when the current user has no school contact.
     */
    private String organizationId, organizationName, schoolId;

    /**
     * Stays zero when there is no school or no unassigned member, which hides the count row.
     */
    private int unassignedCount;

    /**
     * Fragments should be made here, because onCreate reads the arguments without a null check.
     */
    public static AddStudentOptionsFragment newInstance(String orgId, String orgName, ArrayList<String> selectedIds, boolean showUnassignedClass) {

        Bundle bundle = new Bundle();

        bundle.putString("organization_id", orgId);
        bundle.putString("organization_name", orgName);
        bundle.putStringArrayList("array_string", selectedIds);
        bundle.putBoolean("show_unassigned_class", showUnassignedClass);

        AddStudentOptionsFragment fragment = new AddStudentOptionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getFormTitle() {
        return getString(R.string.add_student_title);
    }

    @Override
    protected List<PropertyItem> createProperties() {
        List<PropertyItem> fields = new ArrayList<PropertyItem>();
        // The count is formatted into the row's value text, so 3 unassigned members fills the
        // count string with 3.
        if(unassignedCount > 0) {
            fields.add(new PropertyItem(getString(R.string.add_student_from_no_class_student), getString(R.string.add_person_selector_no_department_person_count, unassignedCount)));
        }
        // The 257 here matches the onClick case that opens BatchAddPerson.
        fields.add(new PropertyItem(257, getString(R.string.add_student_by_hand)));
        return fields;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;

            case 257:
                intent = BatchAddPerson.createAddStudentIntent(getActivity(), organizationId, organizationName);
                startActivityForResult(intent, 4002);
                break;

            case 256:
                // The selection uses schoolId together with organizationId, so it relies on
                // onCreate having found a school.
                intent = SelectContactList.buildOrgContactSelectionIntent(getActivity(), schoolId, organizationId, "未分配班级");
                startActivityForResult(intent, 4001);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        organizationId = args.getString("organization_id");
        organizationName = args.getString("organization_name");

        String userId = UserInfo.getInstance().getUserId();
        // Looks up the user's school; the unassigned count is computed only when a school is
        // found.
        Contact si = SchoolContactManager.getSchool(getActivity(), userId);
        if (si != null) {
            schoolId = si.getContactId();
           unassignedCount = Contact.countUnassignedMembers(getActivity(), schoolId, userId);
        }
    }
}
