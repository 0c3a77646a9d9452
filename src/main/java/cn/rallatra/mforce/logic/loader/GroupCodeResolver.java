/*
 * Turns a sort key into its section label. Any of the known two-digit group codes is used as the
 * label itself. Any other code, in practice the "60" letter bucket, is labelled by the key's third
 * character.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.db.Contact;

public class GroupCodeResolver implements SectionLabelProvider<Contact> {

    protected GroupCodeResolver() {
    }

    @Override
    public String getLabel(Contact item, String key) {
        String code = ContactLoader.getGroupCode(key);
        // For example, "05LI" gives "05", while "60ZHANG" is not listed and gives "Z".
        if (!"05".equals(code) && !"06".equals(code) 
            && !"07".equals(code)
            && !"08".equals(code)
            && !"09".equals(code)
            && !"02".equals(code)
            && !"12".equals(code)
            && !"80".equals(code)
            && !"01".equals(code) && !"10".equals(code)
            && !"03".equals(code) && !"11".equals(code)
            && !"04".equals(code)
            && !"13".equals(code)) {
            code = ContactLoader.getGroupType(key);
        }
        return code;
    }
}
