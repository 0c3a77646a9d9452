/*
 * Opens a session's info page, choosing between two fragments by one Intent flag. createIntent and
 * buildIntent both write the contact extras, createIntent also setting with_person; onCreate
 * rejects an Intent lacking a contact type or id, then createFragment chooses
 * ContactInfoGroupFragment when with_person is set and InterimGroupInfoFragment otherwise.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactInfoGroupFragment;
import cn.rallatra.mforce.ui.fragment.InterimGroupInfoFragment;
import cn.soldalix.mforce.R;

public class SessionInfo extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, int contactType, String contactId, String contactName) {
        return buildIntent(context, contactType, contactId, contactName).putExtra("with_person", true);
    }

    public static Fragment createFragment(Intent intent) {
        String contactId = intent.getStringExtra("contact_id");
        String contactName = intent.getStringExtra("contact_name");
        // Defaults to read-only, and buildIntent always stores true, so only an Intent built
        // elsewhere can turn editing on.
        boolean readOnly = intent.getBooleanExtra("read_only", true);

        Fragment f;
        boolean withPerson = intent.getBooleanExtra("with_person", false);
        if (withPerson) {
            String fromChattingContactId = intent.getStringExtra("from_chatting_contact_id");
            f = ContactInfoGroupFragment.newInstance(contactId, contactName, readOnly);
            // The chatting contact id is not a newInstance parameter, so it is written into the
            // fragment's argument bundle after creation; without that extra the bundle is left as
            // it was.
            if(fromChattingContactId != null){
            	Bundle args = f.getArguments();
            	args.putString("from_chatting_contact_id",fromChattingContactId);
            }
        } else {
            f = InterimGroupInfoFragment.newFragment(contactId, contactName, readOnly);
        }
        return f;
    }

    public static Intent buildIntent(Context context, int contactType, String contactId, String contactName) {
        return new Intent(context, SessionInfo.class)
                .putExtra("contact_type", contactType)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName)
                .putExtra("contact_avatar", (String)null)
                .putExtra("read_only", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int contactType = intent.getIntExtra("contact_type", -1);
        String contactId = intent.getStringExtra("contact_id");
        // contact_type defaults to -1, so an Intent without it, or with no contact_id, closes the
        // activity before any layout is set; createFragment itself makes no such check.
        if (contactType < 0 || contactId == null) {
            finish();
            return;
        }

        setContentView(R.layout.content_frame);

        Fragment f = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();

    }
}
