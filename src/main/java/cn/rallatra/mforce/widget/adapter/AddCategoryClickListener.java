/*
 * Click handler for the add row that QuestionListFragment2 appends for editable users. It starts
 * EditAppMsgCategory with no category id, carrying the fragment's add title and tip when they are
 * set, under request code 3026.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.ui.EditAppMsgCategory;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class AddCategoryClickListener implements View.OnClickListener {

    final QuestionListFragment2 fragment;

    AddCategoryClickListener(QuestionListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        WidgetEnvironment host = fragment.getHost();
        // A null third argument asks for a new category rather than editing one.
        Intent intent = EditAppMsgCategory.createIntent(host.getContext(), host.getAppId(), null);
        if (fragment.addTitle != null) {
            EditAppMsgCategory.setAddTitle(intent, fragment.addTitle);
        }
        if (fragment.addTip != null) {
            EditAppMsgCategory.setAddTip(intent, fragment.addTip);
        }
        // The fragment's onActivityResult reloads its rows for 3026, but only when the result is
        // RESULT_OK.
        WidgetHelper.startIntentForResult(host, intent, 3026);
    }
}
