/*
 * Hosts a meeting room list fragment in content_frame, built from intent extras. The fragment is
 * replaced on every onCreate.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class MeetingRoomList extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MeetingRoomList.class);
    }

    /**
     * Missing string extras become null and all_meeting defaults to true; createIntent sets no
     * extras, so an intent built by it gets exactly those defaults.
     */
    public static Fragment createFragment(Intent arguments) {
        return MeetingRoomListFragment.newInstance(arguments.getStringExtra("appId"), arguments.getBooleanExtra("all_meeting", true), arguments.getStringExtra("room_id"), arguments.getStringExtra("room_name"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}
