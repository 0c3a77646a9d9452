package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment;
import cn.soldalix.mforce.R;

/**
 * Live video of one IP camera, opened from the camera list; hosts IPCameraPlayFragment.
 */
public class IPCameraPlay extends MFBaseFragmentActivity {

    /**
     * Writes the extras that createFragment reads back.
     */
    public static Intent createIntent(Context context, int serverId, int nodeId, int nodeType, String nodeName) {
        // The ids travel as int extras. createFragment reads them with getIntExtra, so an extra
        // written as another type, such as long, reads back as the default 0.
        return new Intent(context, IPCameraPlay.class)
                .putExtra("server_id", serverId)
                .putExtra("node_id", nodeId)
                .putExtra("node_type", nodeType)
                .putExtra("node_name", nodeName);
    }

    /**
     * A missing node id gives 0, which the fragment rejects by closing itself.
     */
    public static IPCameraPlayFragment createFragment(Intent intent) {
        // server_id and node_type also fall back to 0 when missing, and node_name is then null.
        return IPCameraPlayFragment.newInstance(intent.getIntExtra("server_id", 0),
                intent.getIntExtra("node_id", 0),
                intent.getIntExtra("node_type", 0),
                intent.getStringExtra("node_name"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // A recreated activity already has its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, createFragment(getIntent()))
                    .commit();
        }
    }
}
