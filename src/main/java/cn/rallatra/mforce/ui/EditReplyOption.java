package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.logic.transport.data.BusinessItem;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EditItemNameFragment;
import cn.soldalix.mforce.R;

/**
 * 编辑回复选项。<br/>
 * 
 */
public class EditReplyOption extends MFBaseFragmentActivity {

    /**
     * 创建Intent。
     * 
     * @param context 上下文
     * @param title 标题
     * @param tip 提示
     * @param appId 可选的应用id
     * @param companyId 可选的应用作用域单位id
     * @return Intent
     */
    public static Intent createIntent(Context context, String title,
           String tip, String appId, String companyId) {
        // There is no "edit" flag on this path. The whole extras bundle goes to
        // EditItemNameFragment, so these keys must match the ones it reads.
        return new Intent(context, EditReplyOption.class)
                .putExtra("title", title)
                .putExtra("tip", tip)
                .putExtra("app_id", appId)
                .putExtra("company_id", companyId)
                ;
    }

    /**
     * 创建编辑Intent。
     * 
     * @param context 上下文
     * @param title 标题
     * @param tip 提示
     * @param deleteTitle 删除的标题
     * @param deleteConfirmMsg
     *            删除的确认信息
     * @param item
     *            数据项
     * @return Intent
     */
    public static Intent createEditIntent(Context context, String title,
            String tip, String deleteTitle, String deleteConfirmMsg, BusinessItem item) {
        // item is dereferenced, so it must not be null. The row travels as the string from
        // toJson(). app_id and company_id are not put on this path.
        return new Intent(context, EditReplyOption.class)
                .putExtra("title", title)
                .putExtra("tip", tip)
                .putExtra("delete_title", deleteTitle)
                .putExtra("delete_confirm_msg", deleteConfirmMsg)
                .putExtra("edit", true)
                .putExtra("row", item.toJson());
    }

    /**
     * 创建Fragment。
     * 
     * @param intent Intent
     */
    public static EditItemNameFragment createFragment(Intent intent) {
        // Passes every extra, not a chosen subset. getExtras() returns null when the intent has no
        // extras.
        return EditItemNameFragment.newInstance(intent.getExtras());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Built the same way as createFragment, straight from the launch extras.
        if (savedInstanceState == null) {
            EditItemNameFragment fragment = EditItemNameFragment.newInstance(getIntent().getExtras());
            // Adds the fragment to the container that setContentView just inflated.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
