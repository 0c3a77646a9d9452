/*
 * Click handler for the header row: opens another room list screen for the same app with the
 * all-meeting flag off, so that screen shows a read-only list with time ranges.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.view.View;

final class ViewUsingClickListener implements View.OnClickListener {

    final MeetingRoomListFragment fragment;

    ViewUsingClickListener(MeetingRoomListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = MeetingRoomList.createIntent(fragment.getActivity());
        intent.putExtra(MeetingRoomListFragment.KEY_APP_ID, fragment.appId);
        intent.putExtra(MeetingRoomListFragment.KEY_ALL_MEETING, false);
        fragment.startActivity(intent);
    }
    
}
