/*
 * Activity that hosts the add-teacher form, passing the whole launching intent to the fragment
 * factory; it offers no intent builder, so the launcher decides the extras.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.AddTeacherFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class AddTeacher extends MFBaseFragmentActivity {


    public static AddTeacherFragment getFragment(Intent intent) {
        return AddTeacherFragment.newInstance(intent);
    }

    @Override
    public void onBackPressed() {
        // Lets the displayed content consume back first, so the activity only closes when it did
        // not.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = AddTeacher.getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
