/*
 * Maps a sort key's two-digit group code to a section header. Organisation groups, interim groups,
 * classes, services and the non-letter bucket get localized strings. The special single-entry
 * codes 01, 03, 04, 09, 10 and 11 get null. Any other code, such as the "60" letter bucket,
 * returns the incoming title unchanged.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.db.Contact;

import cn.soldalix.mforce.R;

public class GroupTitleProvider implements SectionHeaderProvider<Contact> {

    protected final Context context;

    public GroupTitleProvider(Context context) {
        this.context = context;
    }

    /**
     * Only the first two characters of the key are used. The title argument is the fallback for
     * unmatched codes.
     */
    @Override
    public String getHeader(Contact item, String key, String title) {
        String code = ContactLoader.getGroupCode(key);
        // A null header is returned for the special entries, such as "01" for the customer entry.
        if ("01".equals(code)) {
            title = null;
        }
        else if ("05".equals(code)) {
            title = context.getString(R.string.contact_list_superior_org);
        }
        else if ("06".equals(code)) {
            title = context.getString(R.string.contact_list_my_own_org);
        }
        else if ("07".equals(code)) {
            title = context.getString(R.string.contact_list_sub_org);
        }
        else if ("08".equals(code)) {
            title = context.getString(R.string.contact_list_other_org);
        }
        else if ("09".equals(code)) {
            title = null;
        }
        else if ("02".equals(code)) {
            title = context.getString(R.string.contact_list_interim_group);
        }
        else if ("10".equals(code)) {
            title = null;
        }
        else if ("12".equals(code)) {
            title = context.getString(R.string.contact_list_school_class);
        }
        else if ("11".equals(code)) {
            title = null;
        }
        else if ("80".equals(code)) {
            title = context.getString(R.string.contact_list_section_undefined_py);
        }
        else if ("13".equals(code)) {
            title = context.getString(R.string.contact_list_service);
        }
        else if ("03".equals(code) 
            || "04".equals(code)) {
            title = null;
        }
        
        // For a key like "60ZHANG" no branch matches, so the caller's title passes through.
        return title;
    }
}
