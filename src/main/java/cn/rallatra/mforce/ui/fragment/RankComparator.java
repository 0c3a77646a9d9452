/*
 * Compares sender strings by their integer ranks from two maps. Example: if sender a has secondary
 * rank 2 and b is missing from secondaryRank, b counts as Integer.MAX_VALUE and a comes first; two
 * senders absent from both maps compare equal. Elements must be Strings, or the casts throw
 * ClassCastException.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders by secondaryRank first, then by primaryRank; missing entries sort last.
 */
final class RankComparator implements Comparator {
    
    private HashMap<String, Integer> primaryRank;
    private HashMap<String, Integer> secondaryRank;

    RankComparator(HashMap<String, Integer> primaryRank, HashMap<String, Integer> secondaryRank) {
        this.primaryRank = primaryRank;
        this.secondaryRank = secondaryRank;
    }
    
    @Override
    public final int compare(Object object1, Object object2) {
        
        String sender1 = (String) object1;
        String sender2 = (String) object2;
        Integer count1 = secondaryRank.get(sender1);
        Integer count2 = secondaryRank.get(sender2);
        if (count1 == null) {count1 = Integer.MAX_VALUE;}
        if (count2 == null) {count2 = Integer.MAX_VALUE;}
        // compareTo is used rather than subtraction, so the MAX_VALUE fallbacks cannot overflow.
        int ret = count1.compareTo(count2);
        if (ret == 0) {
            count1 = primaryRank.get(sender1);
            count2 = primaryRank.get(sender2);
            if (count1 == null) {count1 = Integer.MAX_VALUE;}
            if (count2 == null) {count2 = Integer.MAX_VALUE;}
            ret = count1.compareTo(count2);
        }
        
        return ret;
    }
}
