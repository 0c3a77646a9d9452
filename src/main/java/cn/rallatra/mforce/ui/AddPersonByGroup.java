package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MultiPersonFragment;
import cn.soldalix.mforce.R;

public class AddPersonByGroup extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String organizationId, String name, boolean lookOrganization, boolean fromClassList) {
        Intent intent = new Intent(context, AddPersonByGroup.class);
        Bundle orgBundle = new Bundle();
        orgBundle.putString("organization_id", organizationId);
        orgBundle.putString("organization_name", name);
        orgBundle.putBoolean("can_choose_org", lookOrganization);
        orgBundle.putBoolean("from_classs", fromClassList);
        intent.putExtras(orgBundle);
        return intent;
    }

    /**
     * Unlike AddMultiPerson, the flags are always forwarded, with false as their default.
     */
    public static MultiPersonFragment createFragment(Intent intent) {
        // Null when the intent has no extras at all, which would throw on the next read; newIntent
        // always supplies them.
        Bundle bundle = intent.getExtras();
        Bundle fromBundle = new Bundle();

        String organizationId = bundle.getString("organization_id");
        String organizationName = bundle.getString("organization_name");
        boolean lookOrganization = bundle.getBoolean("can_choose_org", false);
        boolean fromClass = bundle.getBoolean("from_classs", false);
        fromBundle.putString("organization_id", organizationId);
        fromBundle.putString("organization_name", organizationName);
        fromBundle.putBoolean("can_choose_org", lookOrganization);
        fromBundle.putBoolean("from_classs", fromClass);
        MultiPersonFragment personFragment = new MultiPersonFragment();
        personFragment.setArguments(fromBundle);
        return personFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        MultiPersonFragment fragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
