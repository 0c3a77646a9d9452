/*
 * Shows a new RechargeFragment in the content frame; newIntent sets no extras, and the fragment is
 * replaced each time onCreate runs.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.RechargeFragment;
import cn.soldalix.mforce.R;

public class ReCharge extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ReCharge.class);
    }

    public static Fragment createFragment() {
        return RechargeFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        Fragment fragment = RechargeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
