/*
 * Shows the detail screen for one contact, choosing among several info fragments by the integer
 * contact_type extra. The static builders chain: createIntentWithAppMeta calls createIntentBasic,
 * which calls createIntentWithAvatar with a null avatar, and all of them write the keys that
 * createFragment reads. onCreate finishes when the type is negative or the id is missing, and
 * otherwise places the chosen fragment in content_frame. A from_chatting_contact_id extra, when
 * present, is copied into the chosen fragment's arguments.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.extend.school.ui.select.ClassInfoFragment;
import cn.rallatra.mforce.extend.school.ui.select.StudentInfoFragment3;
import cn.rallatra.mforce.extend.school.ui.select.StudentParentInfoFragment;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AreaInfoFragment;
import cn.rallatra.mforce.ui.fragment.ContactInfoFragment2;
import cn.rallatra.mforce.ui.fragment.ContactOrgInfoFragment;
import cn.rallatra.mforce.ui.fragment.CustomerContactInfoFragment;
import cn.rallatra.mforce.ui.fragment.CustomerDetailFragment;
import cn.rallatra.mforce.ui.fragment.GroupContactInfoFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationInfoFragment;
import cn.soldalix.mforce.R;

public class ContactInfo extends MFBaseFragmentActivity {
    /**
     * Always read-only, since it passes true; app_id and meta_types are read back only by
     * createFragment's branch for contact type 4.
     */
    public static Intent createIntentWithAppMeta(Context context, int contactType,
                                                 String contactId, String contactName, String appId,
                                                 String metaTypes) {
        return createIntentBasic(context, contactType, contactId, contactName, true)
                .putExtra("app_id", appId).putExtra("meta_types", metaTypes);
    }

    public static Intent createIntentWithAvatar(Context context, int contactType,
                                                String contactId, String contactName, String contactAvatar, boolean readOnly) {
        return new Intent(context, ContactInfo.class)
                .putExtra("contact_type", contactType)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName)
                .putExtra("contact_avatar", contactAvatar)
                .putExtra("read_only", readOnly);
    }

    /**
     * Same as createIntentWithAvatar with a null avatar, so fragments that take an avatar receive
     * null.
     */
    public static Intent createIntentBasic(Context context, int contactType, String contactId,
                                           String contactName, boolean readOnly) {
        return createIntentWithAvatar(context, contactType, contactId, contactName, null,
                readOnly);
    }

    /**
     * Types 2, 7, 6, 5, 12 or 13, 11, 4 and 0 each map to a specific fragment; any other value,
     * including 1, falls to ContactOrgInfoFragment. context is used only by the type 12 check.
     */
    public static Fragment createFragment(Context context, Intent intent) {
        Fragment fragment = null;
        int contactType = intent.getIntExtra("contact_type", -1);
        String contactId = intent.getStringExtra("contact_id");
        String contactName = intent.getStringExtra("contact_name");
        // read_only defaults to true when absent, so an intent without it opens a read-only view.
        boolean readOnly = intent.getBooleanExtra("read_only", true);
        if (contactType == 2) {
            fragment = OrganizationInfoFragment.newInstance(contactType, contactId, contactName,
                    readOnly);

        } else if (contactType == 7) {
            fragment = GroupContactInfoFragment.newInstance(contactType, contactId, contactName,
                    readOnly);
        } else if (contactType == 6) {
            fragment = CustomerDetailFragment.newInstance(contactType, contactId, contactName, readOnly);
        } else if (contactType == 5) {
            fragment = CustomerContactInfoFragment.newInstance(contactType, contactId, contactName,
                    intent.getStringExtra("contact_avatar"), readOnly);
        } else if (contactType == 12 || contactType == 13) {
            // Type 12 uses StudentInfoFragment3 only when ContactManager reports a university
            // company and newFragment returns non-null; type 13, or either failed condition, uses
            // StudentParentInfoFragment.
            if (contactType == 12 && ContactManager.isUniversityCompany(context)) {
                fragment = StudentInfoFragment3.newFragment(contactType, contactId, contactName,
                        intent.getStringExtra("contact_avatar"), readOnly);
            }
            if (fragment == null) {
                fragment = StudentParentInfoFragment.newInstance(contactType, contactId, contactName,
                        intent.getStringExtra("contact_avatar"), readOnly);
            }
        } else if (contactType == 11) {
            fragment = ClassInfoFragment.newInstance(contactType, contactId, contactName, readOnly);
        } else if (contactType == 4) {
            String appId = intent.getStringExtra("app_id");
            String metaTypes = intent.getStringExtra("meta_types");
            fragment = AreaInfoFragment.newInstance(contactType, contactId, contactName, appId,
                    readOnly, metaTypes);
        } else if (contactType == 0) {
            fragment = ContactInfoFragment2.newInstance(contactType, contactId, contactName,
                    intent.getStringExtra("contact_avatar"), readOnly);
        } else {
            // Only type 1 honours the read-only flag; every other type is shown read-only.
            boolean effectiveReadOnly = contactType != 1 ? true : readOnly;
            String contactAvatar = intent.getStringExtra("contact_avatar");
            PickerBridge bridge = AppConfig.defaultService;
            fragment = ContactOrgInfoFragment.newInstance(contactType, contactId,
                    contactName, contactAvatar, effectiveReadOnly);
        }

        String fromChattingContactId = intent.getStringExtra(

                "from_chatting_contact_id");
        // The argument bundle from the factory is edited in place, so the extra reaches the
        // fragment before it is attached.
        if (fromChattingContactId != null) {
            fragment.getArguments().putString("from_chatting_contact_id",
                    fromChattingContactId);
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        int contactType = data.getIntExtra("contact_type", -1);
        String contactId = data.getStringExtra("contact_id");
        // A negative type covers an intent without contact_type, since the default is -1; e.g. an
        // intent from createIntentBasic with type 3 and id "42" passes this check and reaches the
        // default branch.
        if (contactType < 0 || contactId == null) {
            finish();
        } else {
            setContentView(R.layout.content_frame);
            Fragment fm = createFragment(this, data);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fm)
                    .commit();
        }
    }
}
