package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.message.MemberInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders message members by user name (Chinese collation; a null name counts as ""). With
 * selfFirst, the entries of the current user come before all others.
 */
final class MemberComparator implements Comparator<MemberInfo> {
    private final boolean selfFirst;
    private final String myId;
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    MemberComparator(boolean selfFirst, String myId) {
        this.selfFirst = selfFirst;
        this.myId = myId;
    }

    @Override
    public int compare(MemberInfo lhs, MemberInfo rhs) {
        if (selfFirst && myId != null) {
            boolean l = myId.equals(lhs.getMemberUserId());
            boolean r = myId.equals(rhs.getMemberUserId());
            if (l != r) {
                return l ? -1 : 1;
            }
        }
        String ln = lhs.getUserName();
        String rn = rhs.getUserName();
        return collator.compare(ln == null ? "" : ln, rn == null ? "" : rn);
    }
}
