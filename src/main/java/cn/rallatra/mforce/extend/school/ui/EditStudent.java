/*
 * Activity for editing a student's information, hosting one fragment keyed by the contact id from
 * the launching intent; back presses are offered to the content before the activity closes.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.StudentInfoFragment2;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class EditStudent extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String orgId) {
        Intent intent = new Intent(context, EditStudent.class);
        // The value is stored under "contact_id", the only extra getFragment reads, whatever the
        // parameter is called.
        intent.putExtra("contact_id", orgId);
        return intent;
    }

    public static StudentInfoFragment2 getFragment(Intent intent) {
        // A missing extra gives null here, which is passed on unchanged.
        return StudentInfoFragment2.newInstance(intent.getStringExtra("contact_id"));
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
