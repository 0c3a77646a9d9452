package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.StudentAddFragment;
import cn.rallatra.mforce.extend.school.ui.select.AddTeacherByHandFragment;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MultiPersonFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class AddMultiPerson extends MFBaseFragmentActivity {

    /**
     * Org name, id and the can_choose_org flag are written in two separate putExtras calls; each
     * call merges into the intent's extras rather than replacing them.
     */
    public static Intent newIntentWithOrg(Context context, boolean fromContact, ArrayList<LocalContactManager.ContactEntity> data
            , String organizationId, String name, boolean lookOrganization) {
        Intent intent = newIntentWithContacts(context, fromContact, data);
        Bundle orgBundle = new Bundle();
        orgBundle.putString("organization_id", organizationId);
        orgBundle.putString("organization_name", name);
        intent.putExtras(orgBundle);
        Bundle lookOrgBundle = new Bundle();
        lookOrgBundle.putBoolean("can_choose_org", lookOrganization);
        intent.putExtras(lookOrgBundle);
        return intent;
    }

    public static Intent newIntentForTeacher(Context context, String organizationId, String name,
                                      boolean lookOrganization, boolean fromClassList) {
        // The teacher flow never carries contacts or the from_contact flag, so createFragment
        // leaves those keys out of the fragment arguments.
        Intent intent = newIntentWithContacts(context, false, null);
        Bundle orgBundle = new Bundle();
        orgBundle.putString("organization_id", organizationId);
        orgBundle.putString("organization_name", name);
        orgBundle.putBoolean("add_teacher", true);
        orgBundle.putBoolean("can_choose_org", lookOrganization);
        orgBundle.putBoolean("from_classs", fromClassList);
        intent.putExtras(orgBundle);
        return intent;
    }

    private static Intent newIntentWithContacts(Context context, boolean fromContact, ArrayList<LocalContactManager.ContactEntity> data) {
        Intent intent = new Intent(context, AddMultiPerson.class);
        // from_contact is stored only when true, so createFragment can tell "absent" from "false"
        // through hasExtra.
        if (fromContact) {
            intent.putExtra("from_contact", fromContact);
        }
        if (data != null) {
            intent.putParcelableArrayListExtra("data", data);
        }
        return intent;
    }

    /**
     * Copies the intent extras into a fresh Bundle for the fragment. The organization keys are
     * always copied, falling back to null/false when absent; from_contact, data and from_classs
     * are copied only if present.
     */
    public static MultiPersonFragment createFragment(Intent intent) {
        // Every caller builder adds at least one extra, so bundle is non-null for intents built
        // here; a bare intent would make bundle null and throw below.
        Bundle bundle = intent.getExtras();
        Bundle fromBundle = new Bundle();
        boolean hasFromContact = intent.hasExtra("from_contact");
        if (hasFromContact) {
            boolean fromContact = intent.getBooleanExtra("from_contact", false);
            fromBundle.putBoolean("from_contact", fromContact);
        }

        boolean hasData = intent.hasExtra("data");
        if (hasData) {
            ArrayList<LocalContactManager.ContactEntity> data = intent.getParcelableArrayListExtra("data");
            fromBundle.putParcelableArrayList("data", data);
        }

        boolean fromClass = intent.hasExtra("from_classs");
        if (fromClass) {
            boolean fromClass1 = bundle.getBoolean("from_classs");
            fromBundle.putBoolean("from_classs", fromClass1);
        }
        String organizationId = bundle.getString("organization_id");
        String organizationName = bundle.getString("organization_name");
        boolean lookOrganization = bundle.getBoolean("can_choose_org");
        fromBundle.putString("organization_id", organizationId);
        fromBundle.putString("organization_name", organizationName);
        fromBundle.putBoolean("can_choose_org", lookOrganization);

        // add_student is checked first, so it wins if both flags are set; no builder here sets it,
        // so the student fragment needs an intent built elsewhere.
        boolean addStudent = bundle.getBoolean("add_student", false);
        boolean addTeacher = bundle.getBoolean("add_teacher", false);
        MultiPersonFragment personFragment = null;
        if (addStudent) {
            personFragment = new StudentAddFragment();
            personFragment.setArguments(fromBundle);
        } else if (addTeacher) {
            personFragment = new AddTeacherByHandFragment();
            personFragment.setArguments(fromBundle);
        } else {
            personFragment = new MultiPersonFragment();
            personFragment.setArguments(fromBundle);
        }
        return personFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        MultiPersonFragment fragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
