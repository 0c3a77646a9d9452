/*
 * Activity that hosts a multi-organization selection fragment, launched for an existing message.
 * createIntent fixes the flags, sets the filter to null and marks the request as a message
 * modification, so callers pass only the current selection, title, app id and message id.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.ModifyMultiOrgFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ModifyMultiOrg extends MFBaseFragmentActivity {

    static public Intent createIntent(Context context, String[] selected,String title, String appId, String msgId) {
        Intent intent = new Intent(context, ModifyMultiOrg.class);
        intent.putExtra("get_flags", 524290);
        intent.putExtra("selected_ids_in", selected);
        // The cast picks the String[] overload of putExtra, so the extra holds a null array and
        // the call is not ambiguous at compile time.
        intent.putExtra("filter_ids", (String[])null);
        intent.putExtra("title", title);
        intent.putExtra("app_id",appId);
        intent.putExtra("msg_id",msgId);
        intent.putExtra("modify_msg",true);
        return intent;
    }

    public static ModifyMultiOrgFragment getFragment(Intent intent){
        return ModifyMultiOrgFragment.newFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, ModifyMultiOrgFragment.newFragment(getIntent())).commit();
    }
}
