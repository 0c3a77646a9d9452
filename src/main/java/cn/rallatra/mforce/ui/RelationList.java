/*
 * Opens ContactSelectFragment for choosing contacts. The intent factories write the selection
 * extras, and createFragment copies them into the fragment's argument bundle under the same keys.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactSelectFragment;
import cn.soldalix.mforce.R;

public class RelationList extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String[] filterIds,
            String filterOverrideId, String level) {
        // Passes false for isContactMyRefer and an empty organization id.
        return newIntentWithOptions(context, filterIds, filterOverrideId, level, false, "");
    }

    /**
     * Always sets model to 2; isContactMyRefer is stored under submit and level under
     * level_organization_id.
     */
    public static Intent newIntentWithOptions(Context context, String[] ids,
                                              String filterOverrideId, String level,boolean isContactMyRefer, String organizationId) {
        Intent intent = new Intent(context, RelationList.class);
        intent.putExtra("model", 2);
        intent.putExtra("ids", ids);
        intent.putExtra("filter_id", filterOverrideId);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("submit", isContactMyRefer);
        intent.putExtra("level_organization_id",level);
        return intent;
    }

    public static ContactSelectFragment createFragment(Intent intent) {
        Bundle args = new Bundle();
        // Model falls back to 1 only for intents not built by these factories, which always set 2;
        // missing strings are copied as null and submit as false.
        args.putInt("model", intent.getIntExtra("model", 1));
        args.putStringArray("ids", intent.getStringArrayExtra("ids"));
        args.putString("filter_id", intent.getStringExtra("filter_id"));
        args.putString("organization_id", intent.getStringExtra("organization_id"));
        args.putBoolean("submit", intent.getBooleanExtra("submit", false));
        args.putString("level_organization_id",intent.getStringExtra("level_organization_id"));
        ContactSelectFragment f = new ContactSelectFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.content_frame);
        ContactSelectFragment f = RelationList.createFragment(intent);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
