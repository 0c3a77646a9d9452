/*
 * Opens a contact field editor. The factories store field type, title, content and contact id as
 * extras, and createEditIntent also adds edit=true. onCreate checks the type and title before
 * placing the ContactEditFragment built by createFragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactEditFragment;
import cn.soldalix.mforce.R;

public class UserInfoEditor extends MFBaseFragmentActivity {
    
    public static Intent createIntent(Context context, int id, String title, String content, String contactId) {
        return new Intent(context, UserInfoEditor.class)
                .putExtra("type", id)
                .putExtra("title", title)
                .putExtra("content", content)
                .putExtra("contact_id", contactId);
    }
    
    public static ContactEditFragment createFragment(Intent args) {
        String content = args.getStringExtra("content");
        // Null content becomes an empty string, so the fragment gets a non-null value.
        if (content == null) {
            content = "";
        }
        int id = args.getIntExtra("type", -1);
        String title = args.getStringExtra("title");
        // Only createEditIntent sets edit; createIntent leaves it absent, which reads as false.
        boolean edit = args.getBooleanExtra("edit", false);
        String contactId = null;
        // contactId stays null when the extra is absent, and a null put by the factories also
        // arrives as null.
        if (args.hasExtra("contact_id")) {
            contactId = args.getStringExtra("contact_id");
        }
        
        ContactEditFragment editor = ContactEditFragment.newInstance(id, title, content, edit, contactId);
        return editor;
    }
    
    public static Intent createEditIntent(Context context, int id, String title, String content, String contactId) {
        return createIntent(context, id, title, content, contactId)
                .putExtra("edit", true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        int integer = intent.getIntExtra("type", -1);
        String title = intent.getStringExtra("title");
        // A negative or missing type (default -1) or a missing title closes the screen without a
        // layout. For example, type 0 with title "Phone" passes, and so does null content, which
        // createFragment turns into an empty string.
        if (integer < 0 || title == null) {
            finish();
        } else {
            setContentView(R.layout.content_frame);
            ContactEditFragment args = createFragment(intent);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, args)
                    .commit();
        }
    }
    
}
