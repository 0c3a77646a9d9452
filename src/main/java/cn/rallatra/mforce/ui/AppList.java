/*
 * Shows an AppListFragment in content_frame, configured from two launch extras.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AppListFragment;
import cn.soldalix.mforce.R;

public class AppList extends MFBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // option falls back to 1 and can_search to false when the caller leaves them out; no
        // factory here sets either, so callers must use these keys.
        ft.replace(R.id.content_frame, AppListFragment.newInstance(
                intent.getIntExtra("option", 1),
                        intent.getBooleanExtra("can_search", false)));
        ft.commit();
    }

}
