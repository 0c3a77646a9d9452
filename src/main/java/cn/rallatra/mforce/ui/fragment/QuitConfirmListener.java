/*
 * On confirm, sets pending action 259 and submits the current user with status "0" for this group,
 * so onMessageData returns a null contact result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.UserInfo;

import java.util.ArrayList;

final class QuitConfirmListener implements DialogInterface.OnClickListener {
	
	final InterimGroupInfoFragment fragment;
	
	QuitConfirmListener(InterimGroupInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    fragment.pendingAction = 259;// 退出群
	    final ArrayList<String> l = new ArrayList<String>();
	    l.add(UserInfo.getInstance().getUserId());
	    fragment.requestUpdate(fragment.buildSubmitData(l, "0"), UserInfo.getInstance().getUserId());
	    l.clear();
	}
}
