/*
 * Opens the add-new user-info screen. The factory packs title, remark flag and contact id into
 * extras, and createFragment turns them back into a UserInfoAddNewFragment placed in the content
 * frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.UserInfoAddNewFragment;
import cn.soldalix.mforce.R;

public class UserInfoAddNew extends MFBaseFragmentActivity {
    
    public static Intent createIntent(Context context, String title, boolean showRemark, String contactId) {
        return new Intent(context, UserInfoAddNew.class)
                .putExtra("title", title)
                .putExtra("show_remark", showRemark)
                .putExtra("contact_id", contactId);
    }
    
    public static UserInfoAddNewFragment createFragment(Intent args) {
        // title is null when the extra is missing and is passed on unchecked.
        String title = args.getStringExtra("title");
        boolean showRemark = args.getBooleanExtra("show_remark", false);
        // The empty-string default applies only when the extra is absent. createIntent always adds
        // it, so a null contactId given there reaches the fragment as null.
        String id = "";
        if (args.hasExtra("contact_id")) {
            id = args.getStringExtra("contact_id");
        }
        
        return UserInfoAddNewFragment.newInstance(title, showRemark, id);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        Intent i = getIntent();
        UserInfoAddNewFragment fAddNew = createFragment(i);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fAddNew)
                .commit();
    }
}
