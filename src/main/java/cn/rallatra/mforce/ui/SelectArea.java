/*
 * Shows SelectAreaFragment in the content frame. newIntentWithArea passes a parent area id, and
 * with newIntent the fragment receives null.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.SelectAreaFragment;
import cn.soldalix.mforce.R;

public class SelectArea extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, SelectArea.class);
    }

    public static Intent newIntentWithArea(Context context, String parentAreaId) {
        return new Intent(context, SelectArea.class).putExtra("parent_area_id", parentAreaId);
    }

    public static SelectAreaFragment createFragment(Intent intent) {
        String parentAreaId =intent.getStringExtra("parent_area_id");
        return SelectAreaFragment.newInstance(parentAreaId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        SelectAreaFragment fragment = SelectArea.createFragment(getIntent());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }
}
