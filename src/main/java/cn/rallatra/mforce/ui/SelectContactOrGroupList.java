/*
 * Selection activity whose multiple-choice intents always put the current user's id first in the
 * filter id list. It replaces the parent's fragment routing with a single InterimGroupFragment
 * built from those extras. The public builders go through buildWithSelfIntent,
 * createOrGroupFragment reads the same keys back, and the overriding initContent installs the
 * fragment when the inherited onCreate runs.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.fragment.InterimGroupFragment;
import cn.soldalix.mforce.R;

public class SelectContactOrGroupList extends SelectContactList {

    /**
     * Prepends the user id to the selected ids to form filter_ids. For example, {"a","b"} becomes
     * {userId,"a","b"}, and a null or empty array becomes just {userId}. selected_ids_in keeps the
     * caller's array, null included.
     */
    private static Intent buildWithSelfIntent(Context context, String []selectedIds, int getFlags) {
        String []filterIds;
        if (selectedIds != null && selectedIds.length > 0) {
            filterIds = new String[selectedIds.length + 1];
            filterIds[0] = UserInfo.getInstance().getUserId();
            System.arraycopy(selectedIds, 0, filterIds, 1, selectedIds.length);
        } else {
            filterIds = new String[]{UserInfo.getInstance().getUserId()};
        }
        return new Intent(context, SelectContactOrGroupList.class)
        .putExtra("choice_mode", 2)
        .putExtra("get_flags", getFlags)
        .putExtra("filter_ids", filterIds)
        .putExtra("selected_ids_in", selectedIds);
    }
    
    public static Intent buildMessageIntent(Context context, String []selectedIds, String messageId) {
        // Uses fixed flags of 1025 and sets no select_type, so the fragment receives null for it.
        Intent intent = buildWithSelfIntent(context, selectedIds, 1025);
        intent.putExtra("message_type", messageId);
        return intent;
    }

    public static Intent buildSelectTypeIntent(Context context, String []selectedIds, String selectType, String messageId) {
        // Flags depend on isUniversityCompany: 69121 for a university company, 67073 otherwise.
        final int flags = ContactManager.isUniversityCompany(context) ? 69121 : 67073;
        return buildWithSelfIntent(context, selectedIds, flags).putExtra("select_type", selectType).putExtra("message_type", messageId);
    }
    
    public static InterimGroupFragment createOrGroupFragment(Intent intent) {
        // choice_mode defaults to 1 and get_flags to 0, the same defaults the parent's router
        // uses.
        return InterimGroupFragment.newInstance(
                intent.getIntExtra("choice_mode",
                        1),
                intent.getStringArrayExtra("selected_ids_in"),
                intent.getIntExtra("get_flags", 0), intent
                        .getStringArrayExtra("filter_ids"),
                intent.getStringExtra("select_type"), intent.getStringExtra("message_type"));
    }

    @Override
    protected final void initContent() {
        setContentView(R.layout.content_frame);
        final Fragment fragment = createOrGroupFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
