/*
 * Entry screen for adding people or classes: each static factory marks the intent with a mode flag
 * and organization data, and createFragment reads those flags back to choose the
 * PropertyFormFragment shown in content_frame. Student, teacher and filtered intents share
 * createIntent for the organization id and name, while the class and org-choice intents carry only
 * their flag.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.AddStudentOptionsFragment;
import cn.rallatra.mforce.extend.school.ui.select.AddTeacherOptionsFragment;
import cn.rallatra.mforce.extend.school.ui.select.ClassSelectFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AddPersonMenuFragment;
import cn.rallatra.mforce.ui.fragment.PropertyFormFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class AddPersonInto extends MFBaseFragmentActivity {

    /**
     * Private base for the organization-scoped factories; it sets no mode flag, so on its own it
     * leads to the menu fragment.
     */
    private static Intent createIntent(Context context, String orgId, String orgName) {
        Intent intent = new Intent(context, AddPersonInto.class);
        intent.putExtra("organization_id", orgId);
        intent.putExtra("organization_name", orgName);
        return intent;
    }
    
	public static Intent createAddClassIntent(Context context) {
		Intent intent = new Intent(context, AddPersonInto.class);
		intent.putExtra("add_class", true);
		return intent;
	}
    
    public static Intent createAddStudentIntent(Context context, String orgId, String orgName, ArrayList<String> stringList) {
        Intent intent = createIntent(context, orgId, orgName);
        intent.putExtra("add_student", true);
        intent.putStringArrayListExtra("array_string", stringList);
        return intent;
    }
    
    /**
     * Teacher mode also turns on selecting from school contacts, choosing an organization and the
     * from-class flag, all of which reach AddTeacherOptionsFragment.
     */
    public static Intent createAddTeacherIntent(Context context, String orgId, String orgName, ArrayList<String> stringList) {
    	Intent intent = createIntent(context, orgId, orgName);
    	intent.putExtra("add_teacher", true);
    	intent.putExtra("select_from_school_contact", true);
        intent.putExtra("can_choose_org", true);
        intent.putExtra("from_class", true);
        intent.putStringArrayListExtra("array_string", stringList);
        return intent;
    }
    
    public static Intent createFilteredIntent(Context context, String orgId, String orgName, String[] filterIds) {
        Intent intent = createIntent(context, orgId, orgName);
        intent.putExtra("filter_ids", filterIds);
        return intent;
    }
    
    /**
     * Carries no organization, so the menu fragment receives a null id and name with org choice
     * enabled.
     */
    public static Intent createChooseOrgIntent(Context context) {
    	Intent intent = new Intent(context, AddPersonInto.class);
    	intent.putExtra("can_choose_org", true);
    	return intent;
    }
  
    public static PropertyFormFragment createFragment(Intent intent) {
    	// The intent must have extras, since extra is used without a null check; every factory
    	// here adds at least one.
    	Bundle extra = intent.getExtras();
    	String orgId = extra.getString("organization_id");
    	String orgName = extra.getString("organization_name");
    	boolean canChooseOrg = extra.getBoolean("can_choose_org", false);
    	boolean fromClass = extra.getBoolean("from_class", false);
    	// None of this class's factories set unassigned_org_enabled, so it is false unless a
    	// caller adds it, and only the student fragment receives it.
    	boolean queryOrg = extra.getBoolean("unassigned_org_enabled", false);
    	//filter array ids.
		String[] filterIds = extra.getStringArray("filter_ids");
		//is add student
		boolean isAddStudent = extra.getBoolean("add_student", false);
		boolean isAddTeacher = extra.getBoolean("add_teacher", false);
		boolean isAddClass = extra.getBoolean("add_class", false);
		boolean selectFromSchoolContact = extra.getBoolean("select_from_school_contact", false);
		//String Array
		ArrayList<String> stringList = null;
		// stringList stays null without the key and is passed only to the student and teacher
		// fragments.
		if(extra.containsKey("array_string")) {
			stringList = extra.getStringArrayList("array_string");
		}
		PropertyFormFragment propertyFormFragment;
		// Flags are checked in the order student, teacher, class, so the first true one wins; for
		// example an intent with both add_student and add_teacher gets AddStudentOptionsFragment.
		// With none set, AddPersonMenuFragment receives the filter ids.
		if(isAddStudent) {
			propertyFormFragment = AddStudentOptionsFragment.newInstance(orgId, orgName, stringList, queryOrg);
		}else if(isAddTeacher){
			propertyFormFragment = AddTeacherOptionsFragment.newInstance(orgId, orgName, selectFromSchoolContact, canChooseOrg, fromClass, stringList);
		}else if(isAddClass){
			propertyFormFragment = ClassSelectFragment.newInstance();
		}else{
			propertyFormFragment = AddPersonMenuFragment.newInstance(orgId, orgName, canChooseOrg, filterIds); 
		}
        return propertyFormFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        PropertyFormFragment fragment = createFragment(getIntent());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }
}
