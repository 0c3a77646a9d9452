/*
 * Click handler for the add-room footer: opens the room editor for the fragment's app and waits
 * for its result under request code 0.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.view.View;

final class AddRoomClickListener implements View.OnClickListener {

    final MeetingRoomListFragment fragment;

    AddRoomClickListener(MeetingRoomListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = EditMeetingRoom.createIntent(fragment.getActivity(), fragment.appId);
        fragment.startActivityForResult(intent, 0);
    }

}
