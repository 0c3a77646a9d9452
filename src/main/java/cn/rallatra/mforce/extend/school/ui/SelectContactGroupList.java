/*
 * Hosts a group-chat selection screen. The whole launching intent is handed to
 * SelectGroupChatFragment, which reads whatever extras it needs. returnResult returns the chosen
 * ids under "selected_ids_out" with RESULT_OK and then closes the screen. The result key is the
 * same one the other pickers here use, so a single caller-side reader works for all of them.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.SelectGroupChatFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectContactGroupList extends MFBaseFragmentActivity {

    /**
     * @param selectIds 选择的人员的id列表数据
     * @return 以selecteIds构建的intent
     */
    public static Intent buildResult(String[] selectIds) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectIds);
        return result;
    }

    /**
     * @param intent 请求intent
     * @return 以指定intent创建的群组选择界面
     */
    public static Fragment createFragment(Intent intent) {
        // This activity defines no extra keys; the fragment interprets the intent on its own.
        return SelectGroupChatFragment.newInstance(intent);
    }

    /**
     * 将选择的人员id列表数据构建成intent作为结果，返回上一界面
     *
     * @param selectIds 选择的人员id列表数据
     */
    public final void returnResult(String[] selectIds) {
        Intent result = buildResult(selectIds);
        // The result must be set before finish, because only a result recorded before closing is
        // delivered to the caller.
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
