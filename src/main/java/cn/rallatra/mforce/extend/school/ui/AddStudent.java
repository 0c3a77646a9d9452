/*
 * Activity that hosts the add-student form in its content frame. It has no intent builder, so the
 * launcher must supply the class id, JSON string and class name extras; a missing one reaches the
 * fragment as null.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.AddStudentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 添加学生的Activity
 *
 */
public class AddStudent extends MFBaseFragmentActivity {

    public static AddStudentFragment getFragment(Intent intent) {
        return AddStudentFragment.newInstance(intent.getStringExtra("class_id"),intent.getStringExtra("json_string"), intent.getStringExtra("class_name"));
    }

    @Override
    public void onBackPressed() {
        // Falls through to the default back behaviour only when the content did not consume the
        // press.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = AddStudent.getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
