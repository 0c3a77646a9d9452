/*
 * Hosts a contact picker built on SelectClassFragment2. Callers put the "selected_ids_in",
 * "get_flags", "filter_ids" and "exclude_my_self" extras on the launch intent themselves.
 * createFragment unpacks those extras for the fragment, and onCreate places it in the
 * content_frame container. When the user is done, returnResult wraps the chosen ids under
 * "selected_ids_out", posts them with RESULT_OK and closes the screen.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.SelectClassFragment2;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 选择联系人界面
 */
public class SchoolSelectContactList extends MFBaseFragmentActivity {

    /**
     * @param selectIds 已选人员id列表数据
     * @return 以selectIds构造一个intent过去
     */
    public static Intent buildResult(String[] selectIds) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectIds);
        return result;
    }

    /**
     * @param intent 请求intent
     * @return 选择联系人的fragment
     */
    public static Fragment createFragment(Intent intent) {
        String[] mSelectIds = intent.getStringArrayExtra("selected_ids_in");
        // Missing extras fall back to defaults: flags becomes 0 and excludeMySelf becomes false.
        // Both id arrays come back null when absent and are passed on as null.
        int flags = intent.getIntExtra("get_flags", 0);
        String[] filterIds = intent.getStringArrayExtra("filter_ids");
        boolean excludeMySelf = intent.getBooleanExtra("exclude_my_self", false);
        return SelectClassFragment2.newInstance(mSelectIds, flags, filterIds, excludeMySelf);
    }

    /**
     * 将selectIds作为结果返回上一界面
     *
     * @param selectIds 已选人员id列表
     */
    public final void returnResult(String[] selectIds) {
        Intent result = buildResult(selectIds);
        // The result is recorded before finish so that it reaches the caller's onActivityResult.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        Fragment f = createFragment(intent);
        // This runs on every creation, including recreation with saved state, so the fragment is
        // always rebuilt from the launching intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
