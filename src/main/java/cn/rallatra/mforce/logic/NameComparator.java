/*
 * Raw Comparator that casts both arguments to Contact, so any other type throws
 * ClassCastException; contacts without a value sort before all others under String.compareTo.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.Comparator;

// 按全拼排序，空值按空字符串处理
final class NameComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        Contact leftY = (Contact) lhs;
        String left = leftY.getQuanPin();
        left = null != left ? left : "";
        Contact rightY = (Contact) rhs;
        String right = rightY.getQuanPin();
        right = null != right ? right : "";
        return left.compareTo(right);
    }
}
