package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.mforce.R;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;

/**
 * Picks or shows the position of a growth record; hosts GrowthMapFragment.
 */
public class GrowthAddressMap extends MFBaseFragmentActivity {

    /**
     * A "growth_map" extra (the saved position) opens the fragment in edit mode.
     */
    public static GrowthMapFragment createFragment(Intent intent) {
        return GrowthMapFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Only on a first start. After recreation the fragment manager restores the fragment, and
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, createFragment(getIntent()))
                    .commit();
        }
    }
}
