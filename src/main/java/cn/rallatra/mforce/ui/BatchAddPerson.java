/*
 * Screen for adding several people at once, as students, teachers or generic members. Factories
 * build intents with organization data, optional local contacts and mode flags; createFragment
 * reads them back, picks one of three fragments and gives it a bundle of the same values, and the
 * base class shows it through createContentFragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.AddTeacherByHandFragment;
import cn.rallatra.mforce.extend.school.ui.select.StudentAddFragment;
import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;
import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MultiPersonFragment;
import cn.rallatra.mforce.utils.UiUtils;

import java.util.ArrayList;

public class BatchAddPerson extends MFOnlyFragmentActivity {
    
    /**
     * Student intents carry no local contacts and no can_choose_org, so both read as false.
     */
    public static Intent createAddStudentIntent(Context context, String orgId, String orgName) {
        Intent intent = createBaseIntent(context, false, null, orgId, orgName);
        intent.putExtra("add_student", true);
        return intent;
    }
    
    public static Intent createAddTeacherIntent(Context context, String orgId, String orgName, boolean canChooseOrg, boolean fromClass) {
        Intent intent = createIntentWithOrgChoice(context, false, null, orgId, orgName, canChooseOrg);
        intent.putExtra("add_teacher", true);
        intent.putExtra("from_class", fromClass);
        ArrayList<String> stringList = null;
        intent.putStringArrayListExtra("array_string", stringList);
        return intent;
    }
    
    /**
     * The local-contact flag and the data are added only when set; createFragment's defaults of
     * false and null match their absence.
     */
    private static Intent createBaseIntent(Context context, boolean isFromLocalContact, ArrayList<ContactEntity> data, String orgId, String orgName) {
        Intent intent = new Intent(context, BatchAddPerson.class);
        if (isFromLocalContact) {
            intent.putExtra("from_local_contact_list", true);
        }
        if (null != data) {
            intent.putParcelableArrayListExtra("data", data);
        }
        intent.putExtra("organization_id", orgId);
        intent.putExtra("organization_name", orgName);
        return intent;
    }
    
    public static Intent createIntentWithOrgChoice(Context context, boolean isFromLocalContact, ArrayList<ContactEntity> data, String orgId, String orgName, boolean canChooseOrg) {
        Intent intent = createBaseIntent(context, isFromLocalContact, data, orgId, orgName);
        intent.putExtra("can_choose_org", canChooseOrg);
        return intent;
    }
    
    public static Fragment createFragment(Intent intent) {
        Bundle args = new Bundle();
        boolean isFromLocalContact = intent.getBooleanExtra("from_local_contact_list", false);
        args.putBoolean("from_local_contact_list", isFromLocalContact);
        ArrayList<ContactEntity> data = null;
        // data is read only when the key exists, so it stays null for the student and teacher
        // factories, which pass none.
        if (intent.hasExtra("data")) {
            data = intent.getParcelableArrayListExtra("data");
            args.putParcelableArrayList("data", data);
        }
      //from class
        boolean fromClass = intent.getBooleanExtra("from_class", false);
        args.putBoolean("from_class", fromClass);
        String orgId = intent.getStringExtra("organization_id");
        args.putString("organization_id", orgId);
        String orgName = intent.getStringExtra("organization_name");
        args.putString("organization_name", orgName);
        args.putBoolean("can_choose_org", intent.getBooleanExtra("can_choose_org", false));
        Fragment fragment;
        boolean isAddStudent = intent.getBooleanExtra("add_student", false);
        boolean isAddTeacher = intent.getBooleanExtra("add_teacher", false);
        // add_student wins over add_teacher; with neither set, the generic MultiPersonFragment is
        // used.
        if (isAddStudent) { 
             fragment = StudentAddFragment.newInstance(isFromLocalContact, orgId, orgName, data);
        } else if (isAddTeacher) {
            fragment = AddTeacherByHandFragment.newInstance(data, isFromLocalContact, orgId, orgName);
        } else {
            fragment = MultiPersonFragment.newInstance(isFromLocalContact, orgId, orgName, data);
        }
        // setArguments replaces any bundle the factory attached, so the fragment ends up with
        // exactly the keys collected in args.
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onBackPressed() {
      // The content fragment may consume the back press; only otherwise does default back handling
      // run.
      boolean isHandled = UiUtils.isContentBackHandled(this);
      if (isHandled) {
          return;
      }
      super.onBackPressed();
  }
    
    @Override
    protected final Fragment createContentFragment() {
        // Delegates to the public static createFragment, so any intent built by these factories
        // yields the same fragment here.
        Intent intent = getIntent();
        return createFragment(intent);
    }
}
