/*
 * Builds the launch Intent for a single-choice node picker and turns that Intent back into a
 * SelectStationFragment shown in the activity's content frame. createIntent writes the extras,
 * createFragment reads the same keys back, and initContent installs the fragment, so a key renamed
 * on one side must be renamed on the other.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.fragment.SelectStationFragment;
import cn.soldalix.mforce.R;

public class SelectNodeList extends SelectContactList {

    /**
     * Packs every option under fixed extra keys; the excluded contact id travels as contact_id and
     * the group id as relation_id, which createFragment reads back under those same names.
     */
    private static Intent buildIntent(Context context, int flags, String title, String parentContactId,
            String appId, boolean submit, String excludeContactId, String groupId, String emptyText) {
        return new Intent(context, SelectNodeList.class)
                .putExtra("choice_mode", ListView.CHOICE_MODE_SINGLE)
                .putExtra("get_flags", flags)
                .putExtra("parent_contact_id", parentContactId)
                .putExtra("app_id", appId)
                .putExtra("submit", submit)
                .putExtra("title", title)
                .putExtra("contact_id", excludeContactId)
                .putExtra("relation_id", groupId)
                .putExtra("empty_text", emptyText);
    }

    /**
     * With showAllNote false the caller's flags are discarded: a parent id that StringUtil.isEmpty
     * reports as empty gives flags 1 and any other gives 2, so flags 7 with a null parentContactId
     * is stored as get_flags 1, while with showAllNote true the 7 is kept.
     */
    public static Intent createIntent(Context context, int flags,  boolean showAllNote,
            String title,String parentContactId, String appId, boolean submit,
            String excludeContactId, String groupId, String emptyText) {
        if(showAllNote){
            return buildIntent(context, flags, title, parentContactId,
                    appId, submit, excludeContactId, groupId, emptyText).putExtra("show_all_note", true);
        }else{
            if(StringUtil.isEmpty(parentContactId)){
                flags = 1;
            }else{
                flags = 2;
            }
            return buildIntent(context, flags, title, parentContactId,
                    appId, submit,excludeContactId, groupId, emptyText).putExtra("show_all_note", false);
        }
    }

    /**
     * Missing extras fall back to single choice, flags 4 and false booleans, so an Intent not made
     * by createIntent still yields a fragment.
     */
    public static SelectStationFragment createFragment(Intent intent) {
        int choiceMode = intent.getIntExtra("choice_mode", ListView.CHOICE_MODE_SINGLE);
        int flags = intent.getIntExtra("get_flags", 4);
        String title = intent.getStringExtra("title");
        String appId = intent.getStringExtra("app_id");
        String parentContactId = intent.getStringExtra("parent_contact_id");
        boolean submit = intent.getBooleanExtra("submit", false);
        boolean showAllNote = intent.getBooleanExtra("show_all_note",false);
        return SelectStationFragment.newInstance(choiceMode, showAllNote,flags, title, appId, parentContactId, submit,
                intent.getStringExtra("contact_id"),
                intent.getStringExtra("relation_id"),
                intent.getStringExtra("empty_text"));
    }

    @Override
    protected final void initContent() {
        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        SelectStationFragment f = createFragment(intent);
        // Replaces whatever sits in content_frame with a fragment built from this activity's own
        // Intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }


}
