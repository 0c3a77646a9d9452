/*
 * Confirm handler for the area delete dialog: on OK it asks NodeManager to delete the captured
 * area for the signed-in user, with the reply sent through a WeakResultCallback wrapping the
 * fragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.soldalix.mforce.R;

final class DeleteConfirmListener4 implements DialogInterface.OnClickListener {
	final AreaEditFragment fragment;
	final String areaId;

	DeleteConfirmListener4(AreaEditFragment fragment, String areaId) {
		this.fragment = fragment;
		this.areaId = areaId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NodeManager manager = new NodeManager(fragment.getActivity());
		String contactId = this.areaId;
		// The progress message appears only when requestDeleteNode returns true.
		if (manager.requestDeleteNode(contactId, UserInfo.getInstance()
				.getUserId(), new WeakResultCallback(fragment))) {
			fragment.showProgressMessage(fragment
					.getString(R.string.submitting_data));
		}
	}
}
