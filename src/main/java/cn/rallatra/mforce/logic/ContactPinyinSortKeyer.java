package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;

/**
 * Section label of a phone-book contact: the first letter of the name for a "60" key (for example
 * "60ZHANG" gives "Z"), and "#" for every other key.
 */
final class ContactPinyinSortKeyer implements SectionLabelProvider<ContactEntity> {

    @Override
    public String getLabel(ContactEntity item, String key) {
        if (key != null && key.length() > 2 && key.startsWith("60")) {
            return key.substring(2, 3);
        }
        return "#";
    }
}
