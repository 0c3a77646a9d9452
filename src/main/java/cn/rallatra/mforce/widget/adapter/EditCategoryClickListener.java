/*
 * Click handler attached to each row of QuestionListFragment2 when the user may edit. It opens
 * EditAppMsgCategory for that row's category and passes on the fragment's edit title and delete
 * prompt when they were configured.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.ProductRow;
import cn.rallatra.mforce.ui.EditAppMsgCategory;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class EditCategoryClickListener implements View.OnClickListener {

    final QuestionListFragment2 fragment;
    /**
     * Row captured when the listener was created, so each click uses that row's current id and
     * name.
     */
    private ProductRow item;

    public EditCategoryClickListener(QuestionListFragment2 fragment, ProductRow item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        String id = item.getProductId();
        String name = item.getProductName();
        WidgetEnvironment host = fragment.getHost();
        // The row's product id and name fill the editor, so it opens on an existing category.
        Intent intent = EditAppMsgCategory.createIntentWithCategory(host.getContext(), host.getAppId(), id, name);
        if (fragment.editTitle != null) {
            EditAppMsgCategory.setEditTitle(intent, fragment.editTitle);
        }
        if (fragment.deleteConfirm != null) {
            EditAppMsgCategory.setDeleteConfirmMsg(intent, fragment.deleteConfirm);
        }
        // Request code 3027 makes the fragment reload its rows after a RESULT_OK result.
        WidgetHelper.startIntentForResult(host, intent, 3027);
    }
}
