/*
 * Activity for editing a teacher's record, built from a PersonInfo whose fields are flattened into
 * string and boolean extras. The whole intent then goes to the fragment factory, and back presses
 * are offered to the content first.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.EditTeacherFragment;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class EditTeacher extends MFBaseFragmentActivity {

    static public Intent createIntent(Context context, PersonInfo personInfo) {
        // Returns null instead of an intent when there is no person, so callers must check before
        // starting the activity.
        if (null == personInfo)
            return null;
        Intent intent = new Intent(context, EditTeacher.class);
        Bundle bundle = new Bundle();
        bundle.putString("person_info", personInfo.toJsonString());
        // String.valueOf stores the org id as text whatever its type, keeping it alongside the
        // name as string extras.
        bundle.putString("organization_id", String.valueOf(personInfo.getOrgId()));
        bundle.putString("organization_name", personInfo.getOrgName());
        bundle.putBoolean("can_choose_org", true);
        intent.putExtras(bundle);
        return intent;
    }


    public static EditTeacherFragment getFragment(Intent intent) {
        return EditTeacherFragment.newInstance(intent);
    }

    @Override
    public void onBackPressed() {
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, EditTeacher.getFragment(getIntent())).commit();
    }
}
