/*
 * Hosts a single list fragment that fills the content frame. The launching intent, built by
 * createIntent, is handed whole to the fragment factory, so the organization id reaches the
 * fragment only through its extra.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ActivatedListFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 已开通信息页面
 *
 */
public class ActivatedInfo extends MFBaseFragmentActivity {

    static public Intent createIntent(Context context, String organizationId) {
        Intent intent = new Intent(context, ActivatedInfo.class);
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    /**
     * Static, so the same kind of fragment that onCreate installs can be built from an intent
     * without an instance of this activity.
     */
    public static Fragment getFragment(Intent intent){
        return ActivatedListFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,ActivatedListFragment.newInstance(getIntent())).commit();
    }
}
