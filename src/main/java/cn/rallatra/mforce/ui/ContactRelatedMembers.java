/*
 * Lists the members related to one customer contact: createIntent stores contact_id, onCreate
 * finishes when it is missing, and otherwise places a CustomerMembersFragment built from the
 * intent into content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.CustomerMembersFragment;
import cn.soldalix.mforce.R;

public class ContactRelatedMembers extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String contactId) {
        return new Intent(context, ContactRelatedMembers.class).putExtra("contact_id", contactId);
    }

    public static CustomerMembersFragment createFragment(Intent intent) {
        // createIntent never writes read_only, so this reads true unless a caller adds the extra
        // itself.
        return CustomerMembersFragment.newInstance(intent.getStringExtra("contact_id"),
                intent.getBooleanExtra("read_only", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        String id = data.getStringExtra("contact_id");
        if (id == null) {
            // Without an id there is nothing to list, so no layout or fragment is set up.
            finish();
        } else {
            setContentView(R.layout.content_frame);
            CustomerMembersFragment fm = createFragment(data);

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fm).commit();
        }
    }
}
