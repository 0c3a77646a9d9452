/*
 * Gives a section label as one character of the key: the first character for keys "0", "1" and
 * "2", and the second character for any other key.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

public final class SectionKeyResolver implements SectionLabelProvider {
    final SectionedListFragment owner;

    public SectionKeyResolver(SectionedListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final String getLabel(Object item, String key) {
        String label;
        if (!"0".equals(key) && !"1".equals(key) && !"2".equals(key)) {
            // Any other key must have at least two characters, or charAt(1) throws; for example,
            // "ab" gives "b". A null key throws here as well.
            label = String.valueOf(key.charAt(1));
        } else {
            label = String.valueOf(key.charAt(0));
        }

        return label;
    }
}
