/*
 * Hosts a person picker built around SelectPersonFragment. createIntent packs the preselected and
 * filtered ids, a contact id, a title, a person type and a tip title, together with a fixed
 * get_flags value. The fragment gets the whole intent and reads these back. returnResult answers
 * with the chosen ids and a contact id under "selected_ids_out" and "contact_id", then closes with
 * RESULT_OK.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.SelectPersonFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectOrgPerson extends MFBaseFragmentActivity {

    /**
     * @param context
     * @param selectIds 选择的人员id
     * @param filterIds 过滤的人员id
     * @param contactId 联系人id
     * @param title 标题
     * @param personType 人员类型
     * @param tipTitle 提示信息
     * @return 创建请求intent
     */
    public static Intent createIntent(Context context, String[] selectIds, String[] filterIds, String contactId,String title,int personType,String tipTitle) {
        Intent intent = new Intent(context, SelectOrgPerson.class);
        // This fixed flag value is passed under get_flags and differs from the values sent by
        // SelectMultiOrg and SelectPersonList.
        int flags = 524288;
        intent.putExtra("get_flags", flags);
        intent.putExtra("selected_ids_in", selectIds);
        intent.putExtra("filter_ids", filterIds);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", title);
        // personType and tipTitle use camelCase keys, unlike the snake_case keys above. Any code
        // reading them must use exactly these spellings.
        intent.putExtra("personType", personType);
        intent.putExtra("tipTitle", tipTitle);
        return intent;
    }

    /**
     * @param selectedIds 选择id列表
     * @param contactId 联系人id
     * @return 结果intent
     */
    public static Intent buildResult(String[] selectedIds, String contactId) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectedIds);
        // The contact id travels back with the ids so the caller can tell which contact the
        // selection belongs to.
        result.putExtra("contact_id", contactId);
        return result;
    }

    /**
     * @param intent 请求intent
     * @return 人员选择界面
     */
    public static Fragment createFragment(Intent intent) {
        return SelectPersonFragment.newInstance(intent);
    }

    public final void returnResult(String[] selectedIds, String contactId) {
        Intent result = buildResult(selectedIds, contactId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        Fragment f = createFragment(intent);
        // This runs on every creation, including recreation, so the fragment is always rebuilt
        // from the launching intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
