package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;
import cn.soldalix.mforce.R;

/**
 * Section header of a phone-book contact: names that start with no letter ("80" keys) share the
 * "undefined" section title; letter sections keep their label as title.
 */
final class UndefinedSectionTitle implements SectionHeaderProvider<ContactEntity> {

    private final Context context;

    UndefinedSectionTitle(Context context) {
        this.context = context;
    }

    @Override
    public String getHeader(ContactEntity item, String key, String title) {
        // A null key, or any key not starting with "60", gets the shared undefined title. Only
        // keys starting with "60" keep the section's own title.
        if (key == null || !key.startsWith("60")) {
            return context.getString(R.string.contact_list_section_undefined_py);
        }
        return title;
    }
}
