/*
 * Opens a delegate-selection screen for one contact. createIntent stores the contact id and name,
 * and SelectCommitteeDelegateFragment receives the whole intent to read them. Unlike the list
 * pickers here, this activity sets no result itself.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.SelectCommitteeDelegateFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectParentDelegate extends MFBaseFragmentActivity {

    /**
     * @param context
     * @param contactId 联系人id
     * @param contactName 联系人名
     */
    public static Intent createIntent(Context context, String contactId, String contactName) {
        Intent intent = new Intent(context, SelectParentDelegate.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    /**
     * @param intent
     * @return 选择代表的fragment
     */
    public static Fragment createFragment(Intent intent) {
        return SelectCommitteeDelegateFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        Fragment f = createFragment(intent);
        // The fragment is rebuilt from the launching intent on every creation, including
        // recreation with saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
