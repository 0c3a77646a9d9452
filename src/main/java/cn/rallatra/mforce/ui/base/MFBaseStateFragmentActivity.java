/*
 * Abstract base that shows one subclass-made fragment in the content frame. The fragment is added
 * only when the fragment manager holds none yet, so a recreated activity keeps the fragments it
 * restored.
 */
package cn.rallatra.mforce.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.mforce.R;

import java.util.List;

public abstract class MFBaseStateFragmentActivity extends MFBaseFragmentActivity {

    protected abstract Fragment createContentFragment();

    /**
     * Subclasses must call this themselves; onCreate does not run it.
     */
    protected final void showContentFragment() {
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, createContentFragment())
                    .commit();
        }
    }
}
