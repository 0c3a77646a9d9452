/*
 * Activity that picks one of five class or parent fragments from selector extras in its launching
 * intent and shows it in the content frame. The three builders share buildIntent for contact type,
 * id, name and read-only, then each adds one selector. getFragment tests the selectors in a fixed
 * order and falls back to a default fragment when none match.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ClassInfoFragment3;
import cn.rallatra.mforce.extend.school.ui.select.ClassInfoFragment;
import cn.rallatra.mforce.extend.school.ui.select.ClassInfoListFragment;
import cn.rallatra.mforce.extend.school.ui.select.ClassInfoFragment2;
import cn.rallatra.mforce.extend.school.ui.select.ParentInfoFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ClassInfoManage extends MFBaseFragmentActivity  {

    /**
     * Sets "class_detail", which getFragment maps to ClassInfoFragment3.
     */
    public static Intent classDetailIntent(Context context, int contactType, String orgId, String classId) {
        Intent intent = buildIntent(context, contactType, orgId, classId);
        intent.putExtra("class_detail", true);
        return intent;
    }
    public static Intent parentInfoIntent(Context context, int contactType, String orgId, String classId) {
        Intent intent = buildIntent(context, contactType, orgId, classId);
        intent.putExtra("parent_info", true);
        return intent;
    }

    /**
     * Uses the string "type" selector rather than a boolean; getFragment tests it first, so it
     * wins over any boolean flag also set.
     */
    public static Intent classInfoIntent(Context context, int contactType, String orgId, String classId) {
        Intent intent = buildIntent(context, contactType, orgId, classId);
        intent.putExtra("type", "class_info");
        return intent;
    }

    public static Fragment getFragment(Intent intent){
        // These defaults apply to intents not made by buildIntent: contact type -1, read-only
        // true, no dismiss button.
        int contactType = intent.getIntExtra("contact_type", -1);
        String contactId = intent.getStringExtra("contact_id");
        String contactName = intent.getStringExtra("contact_name");
        boolean readOnly = intent.getBooleanExtra("read_only", true);
        boolean dismissBtn = intent.getBooleanExtra("show_dismiss_btn", false);

        if("class_info".equals(intent.getStringExtra("type")))
            return ClassInfoFragment.newInstance(contactType,contactId,contactName,readOnly);
        if(intent.getBooleanExtra("class_detail",false))
            return ClassInfoFragment3.newInstance(contactType,contactId,contactName,readOnly);
        // None of the builders here sets "class_detail_manager"; the launcher has to put it on the
        // intent itself.
        if(intent.getBooleanExtra("class_detail_manager",false))
            return ClassInfoListFragment.newInstance(contactType,contactId,contactName,readOnly);
        if(intent.getBooleanExtra("parent_info",false))
            return ParentInfoFragment.newInstance(contactId,contactName,readOnly);
        // Reached when no selector matches, such as an intent from buildIntent alone; only this
        // fragment receives the dismiss-button flag.
        return ClassInfoFragment2.newInstance(contactType,contactId,contactName,readOnly,dismissBtn);
    }

    private static Intent buildIntent(Context context, int contactType, String orgId, String classId) {
        Intent intent = new Intent(context, ClassInfoManage.class);
        intent.putExtra("contact_type", contactType);
        // The org id is stored as the contact id and the class id as the contact name, which is
        // how getFragment reads them back.
        intent.putExtra("contact_id", orgId);
        intent.putExtra("contact_name", classId);
        intent.putExtra("read_only", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment f = getFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
