/*
 * Activity that confirms a student leaving school, choosing between two fragments by the contact
 * type in the launching intent. createIntent packs the student, contact type, message, app and
 * person ids into one Bundle, and getFragment reads the type back with the shared key.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.LeaveSchoolConfirmFragment;
import cn.rallatra.mforce.extend.school.ui.select.LeaveSchoolParentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ConfirmLeaveSchool extends MFBaseFragmentActivity {

    /**
     * Shared by createIntent and getFragment so the type is written and read under one key.
     */
    static private String CONTACT_TYPE_KEY = "contact_type";

    static public Intent createIntent(Context context, String studentId, int contactType, String msgId, String appId, String userId) {
        Intent intent = new Intent(context, ConfirmLeaveSchool.class);
        Bundle bundle = new Bundle();
        bundle.putString("student_id", studentId);
        bundle.putInt(CONTACT_TYPE_KEY, contactType);
        bundle.putString("msg_id", msgId);
        bundle.putString("app_id",appId);
        bundle.putString("person_id", userId);
        intent.putExtras(bundle);
        return intent;
    }


    public static LeaveSchoolConfirmFragment getFragment(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Type 1 is the default when the intent has no extras or no type, so such intents get the
        // confirm fragment.
        int contactType = 1;
        if(bundle != null && bundle.containsKey(CONTACT_TYPE_KEY))
            contactType = bundle.getInt(CONTACT_TYPE_KEY);
        if(1 == contactType)
            return LeaveSchoolConfirmFragment.newInstance(intent);
        // Any type other than 1, for example 2 or -1, goes to the parent fragment.
        return LeaveSchoolParentFragment.newFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
