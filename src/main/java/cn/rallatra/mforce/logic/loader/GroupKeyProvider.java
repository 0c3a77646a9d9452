/*
 * Maps a section sort key to a label: keys starting 01, 02 or 03 keep that prefix, and others give
 * their third character, so 03LI gives 03 and 60ZHANG gives Z.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

public final class GroupKeyProvider implements SectionLabelProvider {

    protected GroupKeyProvider() {
    }

    @Override
    public final String getLabel(Object entry, String key) {
        String prefix = AreaLoader.prefixOf(key);
        if ("01".equals(prefix) || "02".equals(prefix) || "03".equals(prefix)) {
            return prefix;
        }
        return AreaLoader.suffixOf(key);
    }
}
