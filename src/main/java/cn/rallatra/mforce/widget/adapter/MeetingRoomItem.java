/*
 * Lets the user pick a meeting room from MeetingRoomList and shows its name as the widget's value.
 * onClick starts the list with request code 3010, and onActivityResult reads the chosen id and
 * name back under that same code. onPrepare fills in the name from the last address schedule of an
 * existing message. submitData stores nothing itself: MeetingTimeRangeItem reads getValueText when
 * it builds the schedule. Text set by the user is passed on through sendToManager; prefilled text
 * is not.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.MeetingRoomList;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;

import java.util.List;

public class MeetingRoomItem extends InputHintWidget {
    /**
     * True only while onPrepare sets the prefilled name, so setValueText skips sendToManager for
     * it.
     */
    private boolean updatingTitle;
    private boolean roomSelected;
    private String roomName;
    private String roomId;

    @Override
    protected final boolean handleBack() {
        // True once the room list has returned OK, even when it returned no data.
        return roomSelected;
    }

    @Override
    protected final String getValueText() {
        return roomName;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3010: {
                    roomSelected = true;
                    // With a null Intent the selection flag is still set, but the id, the name and
                    // the shown text stay unchanged.
                    if (data != null) {
                        roomId = data.getStringExtra("room_id");
                        roomName = data
                                .getStringExtra("room_name");

                        String text = roomName;
                        // A missing name shows as an empty value; because updatingTitle is false
                        // here, the change is also sent to the manager.
                        setValueText(text != null ? text : "");
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage msg = state.getMessageContent();
        if (msg != null) {
            List<AddressSchedule> addresses = msg
                    .getAddressDates();
            if (addresses != null && !addresses.isEmpty()) {
                // The last schedule wins: with three entries, the one at index 2 supplies the
                // name.
                AddressSchedule address = addresses
                        .get(addresses.size() - 1);
                if (address != null) {
                    roomName = address.getAddress();
                    updatingTitle = true;
                    this.setValueText(roomName);
                    updatingTitle = false;
                }
            }

            // super.onPrepare runs only when the state holds a message.
            super.onPrepare(state);
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean validate) {
        // Always accepts; the room is written into the message by the parent's submitData.
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final void setValueText(String valueText) {
        super.setValueText(valueText);
        if (!updatingTitle) {
            sendToManager(this, valueText);
        }
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment dispatcher = getHost();
        String appId = dispatcher.getAppId();
        Context context = dispatcher.getContext();

        Intent meetingRooms = new Intent(context, MeetingRoomList.class);
        meetingRooms.putExtra("appId", appId);
        meetingRooms.putExtra("all_meeting", true);
        // The current id and name go with the request; both are null until a room has been chosen
        // or the name has been prefilled.
        meetingRooms.putExtra("room_id", roomId);
        meetingRooms.putExtra("room_name", roomName);
        WidgetHelper.startIntentForResult(dispatcher, meetingRooms, 3010);
    }

}
