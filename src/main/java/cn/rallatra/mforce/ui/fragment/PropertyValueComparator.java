/*
 * Orders contact properties by their sub key string, with a null sub key treated as empty so it
 * sorts first; comparison is lexicographic, so "10" sorts before "4".
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.db.ContactProperty;

import java.util.Comparator;

/**
 * 排序联系人属性值比较器.
 */
final class PropertyValueComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ContactProperty cp1 = (ContactProperty) o1;
        ContactProperty cp2 = (ContactProperty) o2;
        String key1 = cp1.getSubKey();
        if (key1 == null) {
            key1 = "";
        }
        String key2 = cp2.getSubKey();
        if (key2 == null) {
            key2 = "";
        }
        return key1.compareTo(key2);
    }
}
