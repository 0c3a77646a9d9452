package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;

/**
 * Sort key of a phone-book contact: "60" plus the upper-cased sort key when it starts with a letter
 * A to Z, "80" plus the key otherwise, so letter sections come first and the rest sort last. The
 * codes must match ContactPinyinSortKeyer and UndefinedSectionTitle.
 */
final class ContactNameSortKeyer implements SectionKeyProvider<ContactEntity> {

    @Override
    public String getKey(ContactEntity item) {
        String sortKey = item.getSortKey();
        String upper = sortKey == null ? "" : sortKey.toUpperCase();
        if (upper.length() > 0) {
            char c = upper.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return "60" + upper;
            }
        }
        return "80" + upper;
    }
}
