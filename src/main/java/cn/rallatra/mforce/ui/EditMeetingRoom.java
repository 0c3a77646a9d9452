/*
 * Hosts the meeting room editor in content_frame for a given app id, with or without an existing
 * room. createIntentWithRoom stores the room under meeting_room. createFragment reads it back as a
 * serializable extra alongside app_id before onCreate commits the fragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.logic.transport.data.MeetingRoom;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 编辑会议室。<br/>
 * 
 */
public class EditMeetingRoom extends MFBaseFragmentActivity {
    

    /**
     * 创建Intent。该Intent不带会议室信息
     * 
     * @param context 上下文
     */
    public static Intent createIntent(Context context, String appId) {
        return new Intent(context, EditMeetingRoom.class)
                .putExtra("app_id", appId);
    }
    
    /**
     * 建立编辑会议室的Intent。该Intent带有一定的会议室信息
     * @param context 上下文环境信息
     * @param appId  微应用id
     * @param room  会议室的信息
     */
    public static Intent createIntentWithRoom(Context context, String appId,
            MeetingRoom room) {
        return new Intent(context, EditMeetingRoom.class).putExtra("app_id", appId)
                .putExtra("meeting_room", room);
    }
    
    /**
     * 创建Fragment。
     * 
     * @param intent Intent
     */
    static public Fragment createFragment(Intent intent) {
        // For an Intent from createIntent the meeting_room extra is absent, so
        // getSerializableExtra gives null. The cast of null succeeds, and newInstance receives a
        // null room.
        return MeetingRoomEditFragment.newInstance(intent.getStringExtra("app_id"),
                (MeetingRoom) intent.getSerializableExtra("meeting_room")
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = createFragment(getIntent());
        // This runs on every creation, so a recreated activity gets a fresh fragment from the
        // Intent in place of the restored one.
        ft.replace(R.id.content_frame, fragment).commit();
    }
}
