/*
 * Opens the delegate-setting screen for a single contact. createIntent records the contact id and
 * name, and ParentDelegateFragment gets the full intent to read them. It uses the same two extra
 * keys as SelectParentDelegate but a different fragment. Like that screen, this activity posts no
 * result itself.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ParentDelegateFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 代表设置Activity，承载代表设置的fragment
 */
public class SettingDelegate extends MFBaseFragmentActivity {

    /**
     * 创建设置代表的Activity的请求
     * 
     * @param context 
     * @param contactId 联系人id
     * @param contactName 联系人名
     * @return 返回设置代表的Activity的请求
     */
    public static Intent createIntent(Context context, String contactId, String contactName) {
        Intent intent = new Intent(context, SettingDelegate.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    /**
     * @param intent 请求intent
     * @return 设置代表的fragment
     */
    public static Fragment createFragment(Intent intent) {
        return ParentDelegateFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        Fragment f = createFragment(intent);
        // A new fragment is built from the launching intent each time onCreate runs, including
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
