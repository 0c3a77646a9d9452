package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.logic.transport.data.MeetingRoom;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class NewMeetingRoom extends MFBaseFragmentActivity {

    /**
     * Both extras may be missing, in which case appId and room are null; a stored value of another
     * type makes the cast throw ClassCastException.
     */
    public static Fragment createFragment(Intent intent) {
        String appId = intent.getStringExtra("appId");
        MeetingRoom room = (MeetingRoom)intent.getSerializableExtra("meeting_room");
        return MeetingRoomEditFragment.newInstance(appId, room);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        Fragment fragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content_frame, fragment).commit();
    }
}
