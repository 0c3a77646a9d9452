/*
 * Activity that hosts the multi-class editing fragment, built by fromIntent from the launching
 * intent; there is no intent builder, so the launcher supplies every extra the fragment reads.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.ModifyMultiClassFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ModifyMultiClass extends MFBaseFragmentActivity {

    public static ModifyMultiClassFragment getFragment(Intent intent) {
        return ModifyMultiClassFragment.fromIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Calls fromIntent directly, giving the same fragment getFragment would.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, ModifyMultiClassFragment.fromIntent(getIntent())).commit();
    }
}
