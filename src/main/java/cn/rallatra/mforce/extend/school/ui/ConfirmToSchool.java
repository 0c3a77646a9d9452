/*
 * Activity that confirms a student's arrival at school, hosting one fragment built from the whole
 * launching intent. createIntent bundles the student, message, app and person ids under fixed
 * keys; unlike ConfirmLeaveSchool, it carries no contact type and always shows the same fragment.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ConfirmToSchoolFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ConfirmToSchool extends MFBaseFragmentActivity {

    static public Intent createIntent(Context context, String studentId, String msgId, String appId, String userId) {
        Intent intent = new Intent(context, ConfirmToSchool.class);
        Bundle bundle = new Bundle();
        bundle.putString("student_id", studentId);
        bundle.putString("msg_id", msgId);
        bundle.putString("app_id", appId);
        bundle.putString("person_id", userId);
        // putExtras merges the bundle into the intent's extras, so each value is read with the
        // plain getter for its key.
        intent.putExtras(bundle);
        return intent;
    }

    public static ConfirmToSchoolFragment getFragment(Intent intent) {
        return ConfirmToSchoolFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = ConfirmToSchool.getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
