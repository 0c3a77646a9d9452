/*
 * Form listing up to three ways to add teachers: picking from school contacts (only when
 * selectFromSchoolContact is set), importing local contacts, or entering by hand. onCreate copies
 * the arguments into fields that onClick passes to the screen it starts. The school-contact picker
 * runs with code 4001, and on RESULT_OK it finishes this form with a null result. The other two
 * options run with code 4002, and their results, like all others, go to the superclass.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.ui.AddPersonByLocalContactGroup;
import cn.rallatra.mforce.ui.BatchAddPerson;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.fragment.PropertyFormFragment;
import cn.rallatra.mforce.ui.fragment.PropertyItem;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class AddTeacherOptionsFragment extends PropertyFormFragment {

    /**
     * Decides whether row 256 is listed at all.
     */
    private boolean selectFromSchoolContact;

    private boolean canChooseOrg;

    private boolean fromClass;

    /**
     * Ids already chosen, passed to the contact picker. It stays null when the key is absent,
     * until the first tap on 256 replaces it with an empty list.
     */
    private ArrayList<String> selectedIds;

    private String organizationId, organizationName;

    public static AddTeacherOptionsFragment newInstance(String orgId, String orgName, boolean selectFromSchoolContact, boolean canChooseOrg, boolean fromClass, ArrayList<String> selectedIds) {

        Bundle bundle = new Bundle();

        bundle.putString("organization_id", orgId);
        bundle.putString("organization_name", orgName);
        bundle.putBoolean("select_from_school_contact", selectFromSchoolContact);
        bundle.putBoolean("can_choose_org", canChooseOrg);
        bundle.putBoolean("from_class", fromClass);

        bundle.putStringArrayList("array_string", selectedIds);

        AddTeacherOptionsFragment fragment = new AddTeacherOptionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getFormTitle() {
        return getString(R.string.new_teacher_title);
    }

    @Override
    protected List<PropertyItem> createProperties() {
        List<PropertyItem> fields = new ArrayList<PropertyItem>();
        if (selectFromSchoolContact) {
            fields.add(new PropertyItem(256, getString(R.string.add_teacher_from_school_contact)));
        }
        fields.add(new PropertyItem(257, getString(R.string.import_from_local_contacts)));
        fields.add(new PropertyItem(258, getString(R.string.add_teacher_by_hand)));
        return fields;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Missing boolean keys default to false.
        selectFromSchoolContact = getArguments().getBoolean("select_from_school_contact", false);
        Bundle args = getArguments();
        organizationId = args.getString("organization_id");
        organizationName = args.getString("organization_name");
        canChooseOrg = args.getBoolean("can_choose_org", false);
        fromClass = args.getBoolean("from_class", false);
        // Left null when the key is absent; onClick handles that case.
        if (args.containsKey("array_string")) {
            selectedIds = args.getStringArrayList("array_string");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4001:
                if (resultCode == Activity.RESULT_OK) {
                    // Only an accepted pick ends the form; a cancel leaves it open.
                    finishWithResult(null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Cases 257 and 258 fall through to the shared 4002 launch below, while 256 and the
        // default case return early.
        switch (v.getId()) {
            default:
                super.onClick(v);
                return;

            case 258:
                intent = BatchAddPerson.createAddTeacherIntent(getActivity(), organizationId, organizationName, canChooseOrg, fromClass);
                break;

            case 257:
                intent = AddPersonByLocalContactGroup.createIntent(getActivity(), organizationId, organizationName, canChooseOrg, fromClass);
                break;

            case 256:
                // An empty array is passed when nothing was selected beforehand.
                if(selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                intent = SelectContactList.buildTypedFilterIntent(getActivity(), selectedIds.toArray(new String[selectedIds.size()]), organizationId);
                startActivityForResult(intent, 4001);
                return;
        }
        // Guards against a null intent from either factory.
        if(intent != null) {
            startActivityForResult(intent, 4002);
        }
    }
}
