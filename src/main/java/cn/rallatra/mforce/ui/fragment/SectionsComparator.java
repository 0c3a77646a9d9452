package cn.rallatra.mforce.ui.fragment;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders app ids by the sort of their type, then by their own sort, both ascending. An id without
 * a sort value comes after those that have one; ties keep their order.
 */
final class SectionsComparator implements Comparator<String> {
    private final Map<String, Long> appSorts;
    private final Map<String, Long> typeSorts;

    SectionsComparator(Map<String, Long> appSorts, Map<String, Long> typeSorts) {
        this.appSorts = appSorts;
        this.typeSorts = typeSorts;
    }

    private static int compareSort(Long l, Long r) {
        if (l == null) {
            return r == null ? 0 : 1;
        }
        if (r == null) {
            return -1;
        }
        return l.compareTo(r);
    }

    @Override
    public int compare(String lhs, String rhs) {
        int c = compareSort(typeSorts.get(lhs), typeSorts.get(rhs));
        if (c != 0) {
            return c;
        }
        return compareSort(appSorts.get(lhs), appSorts.get(rhs));
    }
}
