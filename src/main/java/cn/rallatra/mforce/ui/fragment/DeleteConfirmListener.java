/*
 * Handles the positive button of CategoryEditFragment's delete dialog. It posts a delete of that
 * fragment's appId and categoryId through AppMsgCategoryManager, which reports back to the
 * fragment's onDelayedResult through a WeakResultCallback. The progress message is shown only if
 * the request was posted.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.AppMsgCategoryManager;
import cn.soldalix.mforce.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final CategoryEditFragment fragment;

	DeleteConfirmListener(CategoryEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppMsgCategoryManager orgManager = new AppMsgCategoryManager(
				fragment.getActivity());
		boolean posted = orgManager.deleteCategory(fragment.appId,
				fragment.categoryId, new WeakResultCallback(
						fragment));
		
		if (posted) {
			fragment.showProgressMessage(fragment.getString(R.string.submitting_data));
		}
	}
}
