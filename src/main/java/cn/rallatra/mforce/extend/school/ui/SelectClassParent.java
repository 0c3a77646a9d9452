/*
 * Hosts a selection list tied to one contact, using ContactListFragment. createIntent packs the
 * contact id and name plus optional preselected and filtered id arrays. createFragment reads them
 * back under the same keys and builds the fragment. returnResult sends the chosen ids back
 * together with the contact id, then finishes with RESULT_OK. As a result, the caller learns both
 * the selection and which contact it was made for.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectClassParent extends MFBaseFragmentActivity {

    public static Intent createIntent(Context ctx, String contactId, String contactName, String[] mSelectIds, String[] mFilterIds) {
        Intent intent = new Intent(ctx, SelectClassParent.class);
        // Null arrays are left out rather than stored, so createFragment's hasExtra checks treat
        // them as absent.
        if (mSelectIds != null){
            intent.putExtra("selected_ids_in", mSelectIds);
        }
        if (mFilterIds != null){
            intent.putExtra("filter_ids", mFilterIds);
        }
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    public static Intent buildResult(String[] selectedIds, String contactId) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", selectedIds);
        // The contact id is echoed back so the caller can pair the returned ids with the contact
        // this screen was opened for.
        result.putExtra("contact_id", contactId);
        return result;
    }

    public static Fragment createFragment(Intent intent) {
        String[] mSelectIds = null;
        // With the hasExtra guards, an absent key leaves the array null, and the fragment receives
        // null for each unset list.
        if (intent.hasExtra("selected_ids_in")){
            mSelectIds = intent.getStringArrayExtra("selected_ids_in");
        }
        String[] mFilterIds = null;
        if (intent.hasExtra("filter_ids")){
            mFilterIds = intent.getStringArrayExtra("filter_ids");
        }
        // contact_id and contact_name are read without checks; each is null if the intent lacks
        // it.
        return ContactListFragment.newInstance(intent.getStringExtra("contact_id"), intent.getStringExtra("contact_name"), mSelectIds, mFilterIds);
    }

    public final void returnResult(String[] selectIds, String contactId) {
        Intent result = buildResult(selectIds, contactId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        Fragment f = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
