/*
 * Activity that shows an organization's contacts that are not opened, mirroring ContactOpenInfo
 * with a different fragment: createIntent stores the organization id and name, and the whole
 * intent goes to the fragment factory.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ContactUnOpenFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ContactUnOpenInfo extends MFBaseFragmentActivity {

    static public Intent createIntent(Context context, String organizationId, String organizationName) {
        Intent intent = new Intent(context, ContactUnOpenInfo.class);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("organization_name", organizationName);
        return intent;
    }

    public static Fragment getFragment(Intent intent){
        return ContactUnOpenFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is built from getIntent directly, matching what getFragment would return.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, ContactUnOpenFragment.newInstance(getIntent())).commit();
    }
}
