/*
 * Confirm-button handler for the install or remove dialog built by
 * SchoolListFragment.onAppItemAction: it inverts the item's status into the action to send and
 * submits that for the current user through SchoolRequester.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.SchoolRequester;
import cn.rallatra.mforce.logic.UserInfo;
import cn.soldalix.mforce.R;

final class AppActionClickListener implements DialogInterface.OnClickListener {

    final SchoolListFragment owner;

    final String action;

    final String appId;

    final ResultCallback callback;

    AppActionClickListener(SchoolListFragment owner, String action,
                           String appId, ResultCallback callback) {
        this.owner = owner;
        this.action = action;
        this.appId = appId;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SchoolListFragment o = owner;
        UserInfo instance = UserInfo.getInstance();
        String userId = instance.getUserId();
        // an installed app ("1") gets removed, anything else gets installed
        String action = "1";
        if ("1".equals(this.action)) {
            action = "0";
        }
        SchoolRequester requester = new SchoolRequester(owner.getActivity());
        // Only when the request is accepted does the owner get refreshing set, which keeps its
        // onDelayedResult from dismissing the progress message until a result with request id 2305
        // clears the flag; for example status "1" is sent as "0", while "0" or null is sent as
        // "1".
        if (requester.submitSchoolInfo(userId, appId, action, callback)) {
            owner.refreshing = true;
            owner.showProgressMessage(owner.getString(R.string.submitting_data));
        }
    }

}
