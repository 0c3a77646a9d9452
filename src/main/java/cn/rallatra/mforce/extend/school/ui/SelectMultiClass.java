/*
 * Hosts a multi-class selection. SelectMultiFragment receives the entire launching intent and
 * reads its own extras. returnResult hands the chosen class ids back under "selected_ids_out" with
 * RESULT_OK and then closes the screen. buildResult is static, so code without a reference to this
 * activity can still build the same result intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.SelectMultiFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 多个班级选择界面
 */
public class SelectMultiClass extends MFBaseFragmentActivity {

    /**
     * @param selectId 班级id列表数据
     * @return 以selectId构造的intent
     */
    public static Intent buildResult(String[] selectId) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectId);
        return result;
    }

    /**
     * @param intent
     * @return 以intent创建一个多班级选择fragment
     */
    public static Fragment createFragment(Intent intent) {
        return SelectMultiFragment.newInstance(intent);
    }

    public final void returnResult(String[] selectId) {
        Intent result = buildResult(selectId);
        // The order matters: the result is recorded first, and finish then delivers it to the
        // caller's onActivityResult.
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
