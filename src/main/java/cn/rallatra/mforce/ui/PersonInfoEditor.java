/*
 * Opens the person-info editor for one contact id and closes at once when the id is null or empty.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.PersonInfoEditorFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class PersonInfoEditor extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context, String id) {
        return new Intent(context, PersonInfoEditor.class).putExtra("contact_id", id);
    }

    public static Fragment createFragment(Intent intent) {
        String id = intent.getStringExtra("contact_id");
        return PersonInfoEditorFragment.newInstance(id);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the content fragment first; the activity closes only when
        // UiUtils.isContentBackHandled returns false.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // This check runs before setContentView, so an activity without an id never builds the
        // fragment.
        if (StringUtil.isEmpty(intent.getStringExtra("contact_id"))) {
            finish();
        } else {
            setContentView(R.layout.content_frame);
            Fragment fragment = PersonInfoEditor.createFragment(intent);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
