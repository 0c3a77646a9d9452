/*
 * Opens student information editing for one contact. The contact id travels in the intent, and
 * DeleteStudentFragment.loadContact builds the fragment for it. Back presses are offered first to
 * the shown content through UiUtils.isContentBackHandled.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.DeleteStudentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 学生信息编辑Activity
 */
public class StudentInfoEditor extends MFBaseFragmentActivity {

    /**
     * @param context 
     * @param contactId 联系人id
     * @return 学生信息编辑的Activity启动请求的intent
     */
    public static Intent createIntent(Context context, String contactId) {
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", contactId);
        Intent intent = new Intent(context, StudentInfoEditor.class);
        // Putting a Bundle with putExtras places contact_id among the intent extras, so
        // createFragment can read it back with getStringExtra.
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * @param intent
     * @return 学生信息编辑的fragment
     */
    public static Fragment createFragment(Intent intent) {
        String contactId = intent.getStringExtra("contact_id");
        // contactId is null if the intent was not built by createIntent and lacks the key.
        return DeleteStudentFragment.loadContact(contactId);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        Fragment f = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }

    @Override
    public void onBackPressed() {
        // The inherited back handling runs only when isContentBackHandled returns false, letting
        // the content consume the press first.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }
}
