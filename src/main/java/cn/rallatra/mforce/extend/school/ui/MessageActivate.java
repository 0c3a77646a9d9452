/*
 * Activity that hosts the message activation fragment for one organization; createIntent stores
 * the organization id, and both onCreate and getFragment pass the whole intent to
 * createWithOrganization.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.MessageActivateFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 通讯录短信开通页面
 *
 */
public class MessageActivate extends MFBaseFragmentActivity {

    static public Intent createIntent(Context context, String organizationId) {
        Intent intent = new Intent(context, MessageActivate.class);
        // The only extra set; the intent is passed whole to the fragment factory.
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    public static Fragment getFragment(Intent intent){
        return MessageActivateFragment.createWithOrganization(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Builds the fragment directly rather than through getFragment; both calls give the same
        // kind of fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MessageActivateFragment.createWithOrganization(getIntent())).commit();
    }
}
