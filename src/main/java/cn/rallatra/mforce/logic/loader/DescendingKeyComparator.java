/*
 * Orders MsgMember2 entries by their read value, compared as strings with the highest first,
 * treating an empty value as 0.
 */
package cn.rallatra.mforce.logic.loader;

import java.util.Comparator;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgMember2;

final class DescendingKeyComparator implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        MsgMember2 lhs = (MsgMember2)left;
        MsgMember2 rhs = (MsgMember2)right;

        String leftKey = lhs.getReaded();
        if (StringUtil.isEmpty(leftKey)) {
            leftKey = "0";
        }
        String rightKey = rhs.getReaded();
        if (StringUtil.isEmpty(rightKey)) {
            rightKey = "0";
        }

        // Arguments are swapped for descending order; because this is string order, 9 sorts before
        // 10.
        return rightKey.compareTo(leftKey);
    }
}
