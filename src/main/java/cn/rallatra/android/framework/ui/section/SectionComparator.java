/*
 * Orders objects by the string keys that the given map caches for them. The keys of the pair being
 * compared are kept in fields. If a secondary comparator is set, it decides the order instead of
 * the keys. reset clears the secondary comparator.
 */
package cn.rallatra.android.framework.ui.section;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Section比较器
 *
 */
final class SectionComparator implements Comparator {

    private HashMap<Object, String> keys;
    private SecondaryComparator secondary;

    private String originalKey;
    private String compareKey;

    public SectionComparator(HashMap<Object, String> keys) {
        this.keys = keys;
    }

    public final void reset() {
        this.secondary = null;
    }

    @Override
    public final int compare(Object original, Object compare) {
        originalKey = keys.get(original);
        compareKey = keys.get(compare);
        if (secondary != null) {
            return secondary.compareSecondary();
        }
        return originalKey.compareTo(compareKey);
    }

}
