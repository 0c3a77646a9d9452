/*
 * Hosts a ContactSelectFragment2 configured from five intent extras: a contact group id, an
 * organization id and name, and two booleans. buildLocalContactIntent writes the keys and
 * createLocalContactFragment reads them back, so both must change together.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactSelectFragment2;
import cn.soldalix.mforce.R;

public class SelectLocalContactList extends MFBaseFragmentActivity {

    public static Intent buildLocalContactIntent(Context context, long groupId,
            String organizationId, String organizationName, boolean canChooseOrg, boolean fromClass) {
        Intent intent = new Intent(context, SelectLocalContactList.class);
        intent.putExtra("contact_group_id", groupId);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("organization_name", organizationName);
        intent.putExtra("can_choose_org", canChooseOrg);
        intent.putExtra("from_class", fromClass);
        return intent;
    }

    public static ContactSelectFragment2 createLocalContactFragment(Intent intent) {
        // Defaults when an extra is absent: group id -1, organization id and name null, and both
        // booleans false.
        ContactSelectFragment2 fragment = ContactSelectFragment2.newInstance(
                intent.getLongExtra("contact_group_id", -1L), intent.getStringExtra("organization_id"), 
                intent.getStringExtra("organization_name"), intent.getBooleanExtra("can_choose_org", false), intent.getBooleanExtra("from_class", false));
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // There is no saved-state check, so every onCreate, recreation included, builds a new
        // fragment from the intent, and replace swaps out any restored one.
        final Fragment fragment = createLocalContactFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
