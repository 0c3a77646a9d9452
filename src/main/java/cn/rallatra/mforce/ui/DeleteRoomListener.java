/*
 * Confirm handler for the meeting room delete dialog: when the fragment holds a room, it sends a
 * "3002" message whose content is only that room's id with status "0", through the fragment's own
 * sender.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.transport.data.MeetingRoom;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;

final class DeleteRoomListener implements DialogInterface.OnClickListener {

	final MeetingRoomEditFragment fragment;

	DeleteRoomListener(MeetingRoomEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no room the fragment is creating a new one, so there is nothing to delete.
		if (fragment.room == null) {
			return;
		}

		MqttMessage msg = new MqttMessage();
		msg.setAppId(fragment.appId);

		MeetingRoom meetingRoom = new MeetingRoom();
		meetingRoom.setId(fragment.room.getId());
		meetingRoom.setStatus("0");
		msg.setContent(meetingRoom.toJson());

		msg.setType("3002");

		NetworkUtils2.prepareMessage(msg);
		// 发送消息
		fragment.sendRequest(msg);
	}
}
