/*
 * Provides the same recipient-editing screen as ModifyMultiClassFragment, created through
 * newFragment from the same intent keys. Its onCreate lets the parent read the arguments first and
 * then reads them again into its own private fields. Those fields have the same names as the
 * parent's but are separate variables.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public final class ModifyMultiOrgFragment extends ModifyMultiClassFragment {

    private ArrayList<String> originalIds;

    private String appId;
    private String msgId;
    private boolean modifyMsg;

    /**
     * Every extra is copied under its own key, as 0, null or false when absent, matching the
     * parent's factory.
     */
    public static ModifyMultiOrgFragment newFragment(Intent intent) {
        ModifyMultiOrgFragment f = new ModifyMultiOrgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("get_flags", intent
                .getIntExtra("get_flags", 0));
        bundle.putStringArray("selected_ids_in",
                intent.getStringArrayExtra("selected_ids_in"));
        bundle.putStringArray("filter_ids",
                intent.getStringArrayExtra("filter_ids"));
        bundle.putString("title",
                intent.getStringExtra("title"));
        bundle.putString("app_id",
                intent.getStringExtra("app_id"));
        bundle.putString("msg_id",
                intent.getStringExtra("msg_id"));
        bundle.putBoolean("modify_msg", intent.getBooleanExtra("modify_msg", false));
        f.setArguments(bundle);
        return f;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String[] selectedIds = args
                    .getStringArray("selected_ids_in");
            // As in the parent, an empty or missing selected_ids_in array leaves originalIds null.
            if (selectedIds != null && selectedIds.length > 0) {
                ArrayList<String> list = new ArrayList<String>();
                Collections.addAll(list, selectedIds);
                originalIds = list;
            }
            appId = args.getString("app_id");
            msgId = args.getString("msg_id");
            modifyMsg = args.getBoolean("modify_msg", false);
        }
    }
}
