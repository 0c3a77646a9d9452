package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.PositionSelectFragment;
import cn.soldalix.mforce.R;

public class SelectPosition extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String organizationId, String groupName) {
        return new Intent(context, SelectPosition.class).
                putExtra("organization_id", organizationId).
                putExtra("custom_position", groupName);
    }

    /**
     * Extra keys must match newIntent; custom_position holds the group name.
     */
    public static PositionSelectFragment createFragment(Intent intent) {
        String groupName = intent.getStringExtra("custom_position");
        String organizationId = intent.getStringExtra("organization_id");
        return PositionSelectFragment.newInstance(organizationId, groupName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        Fragment fragment = createFragment(intent);
        // This uses add, not replace, unlike the sibling screens. On recreation the restored
        // fragment stays and a second one is added on top of it.
        getSupportFragmentManager().beginTransaction().
                add(R.id.content_frame, fragment).commit();
    }
}
