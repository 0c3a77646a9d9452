/*
 * Hosts a multi-organization picker. createIntent fills a request with a fixed get_flags value,
 * the preselected ids, a filter_ids entry holding null, and a title. SelectMultiOrgFragment
 * receives that whole intent. returnResult sends the chosen ids back under "selected_ids_out" with
 * RESULT_OK before finishing. SelectPersonList and SelectOrgPerson use the same get_flags,
 * selected_ids_in and filter_ids keys with other flag values.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.SelectMultiOrgFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectMultiOrg extends MFBaseFragmentActivity {

    /**
     * 创建多机构选择Activity的intent请求
     * 
     * @param context
     * @param selectIds 选中的id列表
     * @param title 标题
     * @return 返回多机构选择Activity的intent请求
     */
    public static Intent createIntent(Context context, String[] selectIds, String title) {
        Intent intent = new Intent(context, SelectMultiOrg.class);
        // This fixed value is read by the fragment from get_flags. SelectOrgPerson and
        // SelectPersonList pass different values under the same key.
        int flags = 524290;
        intent.putExtra("get_flags", flags);
        // selectIds may be null and is stored as given.
        intent.putExtra("selected_ids_in", selectIds);
        String[] filterIds = null;
        // The key is stored with a null array, so hasExtra("filter_ids") is true while
        // getStringArrayExtra returns null.
        intent.putExtra("filter_ids", filterIds);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * @param selectIds 选中的id列表数据
     * @return 含选中id列表数据的结果intent
     */
    public static Intent buildResult(String[] selectIds) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectIds);
        return result;
    }

    /**
     * @param intent
     * @return 多机构选择Fragment
     */
    public static Fragment createFragment(Intent intent) {
        // newInstance receives the whole intent, including title and flags.
        return SelectMultiOrgFragment.newInstance(intent);
    }

    public final void returnResult(String[] selectIds) {
        Intent result = buildResult(selectIds);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = createFragment(intent);
        ft.replace(R.id.content_frame, f).commit();
    }
}
