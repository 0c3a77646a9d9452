/*
 * Carries the generic type List of MeetingRoom so Gson can parse the room list JSON into typed
 * elements.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.logic.transport.data.MeetingRoom;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class MeetingRoomListTypeToken extends TypeToken<List<MeetingRoom>> {

    final MeetingRoomListFragment fragment;

    MeetingRoomListTypeToken(MeetingRoomListFragment fragment) {
        this.fragment = fragment;
    }

}
