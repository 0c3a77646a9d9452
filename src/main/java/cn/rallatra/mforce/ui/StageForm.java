/*
 * Opens a stage picker: createIntent stores the stage number and a JSON string, and createFragment
 * reads them back to build a StageSelectFragment that onCreate places in content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.StageSelectFragment;
import cn.soldalix.mforce.R;

public class StageForm extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, int stage, String json) {
        return new Intent(context, StageForm.class)
                .putExtra("stage", stage)
                .putExtra("json_string", json);
    }

    public static Fragment createFragment(Intent intent) {
        // A missing stage extra becomes 0 and a missing JSON string becomes null, so
        // createFragment also accepts Intents not built by createIntent.
        return StageSelectFragment.newInstance(intent.getIntExtra("stage", 0),
                intent.getStringExtra("json_string"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        Fragment f = createFragment(intent);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
