/*
 * Hosts tag selection: the launching Intent is passed unchanged to TagSelectFragment, and the
 * fragment it returns fills content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.TagSelectFragment;
import cn.soldalix.mforce.R;

public class SelectTag extends MFBaseFragmentActivity {

    /**
     * Lets other code build the same fragment from an Intent; onCreate repeats the newInstance
     * call directly instead of using this method.
     */
    public static Fragment createFragment(Intent intent) {
        return TagSelectFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();

        Intent intent = getIntent();
        Fragment f = TagSelectFragment.newInstance(intent);

        fm.beginTransaction().replace(R.id.content_frame, f).commit();

    }
}
