/*
 * Hosts OrderApprovalFragment, built from this activity's intent, whose app id, message id, status
 * and options extras are set by newIntent.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

import java.util.List;

public class OrderApproval extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String appId, String msgId, String status,
            boolean hasOptions) {
        Intent intent = new Intent(context, OrderApproval.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("status", status);
        intent.putExtra("options", hasOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        // The fragment is added only when the manager holds none, because after recreation the
        // manager restores the earlier fragment and adding again would stack a duplicate; a null
        // list is treated as empty.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null || list.isEmpty()) {
            Fragment fragment = OrderApprovalFragment.newInstance(getIntent());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
                    .commit();
        }
    }
}
