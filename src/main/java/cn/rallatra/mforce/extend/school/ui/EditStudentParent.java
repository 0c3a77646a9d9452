/*
 * Activity that shows a student's parent details for editing; createIntent stores the student id
 * as "contact_id", and the fragment factory receives the whole intent. Back presses are offered to
 * the content first, so the activity only closes when the content does not consume them.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.StudentParentDetailFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class EditStudentParent extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String studentId) {
        Intent intent = new Intent(context, EditStudentParent.class);
        intent.putExtra("contact_id", studentId);
        return intent;
    }

    public static Fragment getFragment(Intent intent){
        // Returns the general Fragment type, unlike EditStudent's getFragment, which returns its
        // concrete class.
        return StudentParentDetailFragment.newInstance(intent);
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
        Fragment f = getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
