/*
 * Activity that hosts the message opening fragment in its content frame; the fragment factory
 * takes no arguments.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.MessageOpenFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class MessageOpen extends MFBaseFragmentActivity {

    /**
     * Stores the organization id under "organization_id" on an explicit intent for this activity.
     */
    static public Intent createIntent(Context context, String organizationId) {
        Intent intent = new Intent(context, MessageOpen.class);
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    public static MessageOpenFragment getFragment(Intent intent){
        String id = intent.getStringExtra("organization_id");
        return MessageOpenFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Goes through getFragment, so any change to how the fragment is made applies here too.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MessageOpen.getFragment(getIntent())).commit();
    }
}
