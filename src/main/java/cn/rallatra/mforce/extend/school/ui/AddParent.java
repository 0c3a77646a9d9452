/*
 * Activity for adding a parent relationship to a contact, hosting one form fragment in the content
 * frame. createIntent stores the name and contact id, while getFragment also reads an editor flag
 * and a JSON string. Back presses are offered to the content first.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.AddParentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 添加家长关系Activity
 *
 */
public class AddParent extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, String name, String contactId) {
        Intent intent = new Intent(context, AddParent.class);
        intent.putExtra("name", name);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static AddParentFragment getFragment(Intent intent) {
        // An intent from createIntent has no "is_editor" or "json_string" extras, so the fragment
        // gets false and null for them.
        return AddParentFragment.newInstance(intent.getBooleanExtra("is_editor",false),intent.getStringExtra("json_string"),intent.getStringExtra("name"), intent.getStringExtra("contact_id"));
    }

    @Override
    public void onBackPressed() {
        // Finishes through the default path only when the content did not consume the press.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment f = AddParent.getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
