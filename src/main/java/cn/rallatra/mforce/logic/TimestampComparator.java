/*
 * Orders BusinessItem objects by ascending ID. When either ID is null, the pair compares as equal.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.BusinessItem;

import java.util.Comparator;

final class TimestampComparator implements Comparator {
    
    @Override
    public final int compare(Object lhs, Object rhs) {
        // The comparator is raw, so these casts throw ClassCastException for any argument that is
        // not a BusinessItem.
        BusinessItem left = (BusinessItem)lhs;
        BusinessItem right = (BusinessItem)rhs;
        Long leftId = left.getId();
        Long rightId = right.getId();
        if (leftId == null || rightId == null) {
            return 0;
        } else {
            return leftId.compareTo(rightId);
        }
    }
    
}
