/*
 * Orders ContactUser objects by their id strings, treating a null or empty id as "0".
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.Comparator;

import cn.rallatra.mforce.logic.transport.data.ContactUser;

/**
 * 移动支持用户id比较器
 *
 */
final class MemberIdComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        ContactUser m1 = (ContactUser) obj1;
        ContactUser m2 = (ContactUser) obj2;
        String userId1 = m1.getId();
        String userId2 = m2.getId();
        if (userId1 == null || userId1.length() <= 0) {
            userId1 = "0";
        }
        if (userId2 == null || userId2.length() <= 0) {
            userId2 = "0";
        }
        // The comparison is on strings, not numbers, so "10" sorts before "9".
        return userId1.compareTo(userId2);
    }
}
