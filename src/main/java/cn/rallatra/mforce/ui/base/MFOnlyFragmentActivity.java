/*
 * Abstract base that, right after the base onCreate, sets the content frame layout and adds the
 * subclass's fragment under the tag mf_fragment. The fragment is added only when no fragment with
 * that tag already exists, as after recreation.
 */
package cn.rallatra.mforce.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.mforce.R;

public abstract class MFOnlyFragmentActivity extends MFExtendFragmentActivity {

    protected abstract Fragment createContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finding the tag prevents a second copy being added on restore.
        Fragment fragment = fragmentManager.findFragmentByTag("mf_fragment");
        if (fragment == null) {
            fragmentManager
                    .beginTransaction()
                    .add(R.id.content_frame, createContentFragment(), "mf_fragment")
                    .commit();
        }
    }
}
