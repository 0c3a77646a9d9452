/*
 * Variant of the contact selection activity that shows a ShareRangeFragment built from the
 * selected ids in its intent, in place of the parent's intent-routed fragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.mforce.R;

public class SelectContactListForShare extends SelectContactList {
    
    public static Intent buildShareIntent(Context context, String []selectedIds) {
        Intent intent = new Intent(context,
                SelectContactListForShare.class);
        intent.putExtra("selected_ids_in", selectedIds);
        return intent;
    }
    
    public static ShareRangeFragment createShareFragment(Intent intent) {
        return ShareRangeFragment
                .newInstance(intent.getStringArrayExtra("selected_ids_in"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // super.onCreate has already run the inherited initContent, so this replace swaps out the
        // fragment that call placed in content_frame.
        final Fragment fragment = createShareFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
