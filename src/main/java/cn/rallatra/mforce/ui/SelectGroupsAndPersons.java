/*
 * Hosts SelectGroupsAndPersonsFragment and hands it the launching intent's whole extras Bundle, so
 * the keys written by the two builders are the contract with that fragment. One builder reopens a
 * selection for an app and message with reselect set; the other preloads arrays of group and
 * person ids.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.SelectGroupsAndPersonsFragment;
import cn.soldalix.mforce.R;

public class SelectGroupsAndPersons extends MFBaseFragmentActivity {
    public static Intent buildReselectIntent(Context context, String appId, String msgId) {
        Intent intent = new Intent(context, SelectGroupsAndPersons.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("reselect", true);
        
        return intent;
    }
    
    public static Intent buildGroupsAndPersonsIntent(Context context, String[] groupIds, String[] personIds) {
        Intent intent = new Intent(context, SelectGroupsAndPersons.class);
        // Null arrays are left out rather than stored, so the fragment sees the key as absent
        // instead of present with a null value.
        if (groupIds != null) {
            intent.putExtra("group_ids", groupIds);
        }
        if (personIds != null) {
            intent.putExtra("person_ids", personIds);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // After recreation the fragment manager has restored the earlier fragment.
        if (savedInstanceState != null) return;
        // newInstance receives null when the intent has no extras at all, as when both arrays
        // given to buildGroupsAndPersonsIntent are null.
        final Fragment fragment = SelectGroupsAndPersonsFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
    }
}
