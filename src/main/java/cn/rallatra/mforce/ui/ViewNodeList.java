/*
 * Activity that hosts one node's ContactAreaFragment in content_frame. The fragment is built from
 * the node id, name, app id, flags and member types that newIntent puts in the launch intent.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.mforce.R;

public class ViewNodeList extends ViewContactList {

    /**
     * Writes the extras under the keys that createNodeFragment reads back, so the key names must
     * change in both places together.
     */
    public static Intent newIntent(Context context, String nodeId, String nodeName, String appId, int getFlags, String memberTypes) {
        Intent intent = new Intent(context, ViewNodeList.class);
        intent.putExtra("get_flags", getFlags);
        intent.putExtra("contact_id", nodeId);
        intent.putExtra("contact_name", nodeName);
        intent.putExtra("app_id", appId);
        intent.putExtra("meta_types", memberTypes);

        return intent;
    }

    /**
     * get_flags falls back to 4 when absent; missing string extras come back as null.
     */
    public static ContactAreaFragment createNodeFragment(Intent intent) {
        return ContactAreaFragment.newInstance(intent.getStringExtra("app_id"),
                intent.getStringExtra("contact_id"),
                intent.getStringExtra("contact_name"),
                intent.getIntExtra("get_flags", 4),
                intent.getStringExtra("meta_types"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Uses replace rather than add, so on recreation the fragment that super.onCreate restored
        // is swapped for a fresh one built from the launch intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createNodeFragment(getIntent())).commit();
    }
}
