package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AppMsgListFragment3;
import cn.soldalix.mforce.R;

public class StageList extends MFBaseFragmentActivity {

    /**
     * firstLevel and secondLevel travel under the keys app_id and stage_id, and createFragment
     * reads them back under those same keys.
     */
    public static Intent newIntent(Context context, String title, String firstLevel, String secondLevel) {
        Intent intent = new Intent(context, StageList.class);
        intent.putExtra("title", title);
        intent.putExtra("app_id", firstLevel);
        intent.putExtra("stage_id", secondLevel);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        String title = intent.getStringExtra("title");
        String firstLevel = intent.getStringExtra("app_id");
        String secondLevel = intent.getStringExtra("stage_id");
        return AppMsgListFragment3.newInstance(title, firstLevel, secondLevel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        Fragment fragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
