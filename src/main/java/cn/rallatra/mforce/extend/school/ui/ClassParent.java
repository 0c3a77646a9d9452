/*
 * Activity that shows the contact switch fragment for a class's parent contacts; createIntent and
 * getFragment use the same two extra keys, so the intent is the only channel between caller and
 * fragment.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ContactSwitchFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 班级家长联系人信息
 *
 */
public class ClassParent extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String parentOrgID, String leaderTeleNumber) {
        // The parent org id goes under "contact_id" and the leader phone number under
        // "contact_name", the keys getFragment reads.
        return new Intent(context, ClassParent.class).putExtra("contact_id", parentOrgID).
                putExtra("contact_name", leaderTeleNumber);
    }

    public static Fragment getFragment(Intent intent){
        return ContactSwitchFragment.newInstance(intent.getStringExtra("contact_id"),intent.getStringExtra("contact_name"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, ClassParent.getFragment(getIntent())).commit();
    }
}
