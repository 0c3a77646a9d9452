/*
 * Hosts a person picker driven by SelectOrgFragment. createIntent builds the request with a fixed
 * get_flags value, the preselected ids, a filter_ids entry holding null, and a title. onCreate
 * hands the intent straight to SelectOrgFragment.fromIntent. returnResult sends the chosen ids
 * back under "selected_ids_out" with RESULT_OK.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.SelectOrgFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectPersonList extends MFBaseFragmentActivity {

    /**
     * @param context
     * @param selectIds 选择的id列表数据
     * @param title 标题
     * @return 创建一个选择人员的intent
     */
    public static Intent createIntent(Context context, String[] selectIds, String title) {
        Intent intent = new Intent(context, SelectPersonList.class);
        // This fixed value is carried under get_flags, and it differs from the values
        // SelectMultiOrg and SelectOrgPerson send.
        int flags = 524291;
        intent.putExtra("get_flags", flags);
        intent.putExtra("selected_ids_in", selectIds);
        String[] filterIds = null;
        // The null array still creates the key, so hasExtra("filter_ids") is true while the array
        // read back is null.
        intent.putExtra("filter_ids", filterIds);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * @param selectIds 选择的id列表数据
     * @return 以键值对方式返回
     */
    public static Intent buildResult(String[] selectIds) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectIds);
        return result;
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
        Fragment f = SelectOrgFragment.fromIntent(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }

}
