/*
 * Orders message files first by a rank derived from their type, then by their AId read as a
 * number. For example, a type 7 file ranks 0 and sorts before a type 0 file, which ranks 1,
 * whatever their AIds are. Two type 2 files with AIds 15 and 9 share rank 2, so they compare by
 * number and 9 comes first.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;

import java.util.Comparator;

final class MediaOrderComparator implements Comparator {
    MediaOrderComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments must be MsgFile instances, otherwise these casts throw
        // ClassCastException.
        MsgFile m1 = (MsgFile) o1;
        MsgFile m2 = (MsgFile) o2;
        int type1 = m1.getType();
        int type2 = m2.getType();

        int value1 = statusVal(type1);
        int value2 = statusVal(type2);
        int result = 0;
        if (value1 < value2) {
            result = -1;
        } else if (value1 > value2) {
            result = 1;
        } else {
            long id1 = 0;
            long id2 = 0;
            String a1 = m1.getAId();
            String a2 = m2.getAId();
            // An empty or null AId counts as 0, while a non-numeric one makes Long.parseLong throw
            // NumberFormatException.
            if (!StringUtil.isEmpty(a1)) {
                id1 = Long.parseLong(a1);
            }
            if (!StringUtil.isEmpty(a2)) {
                id2 = Long.parseLong(a2);
            }
            if (id1 < id2) {
                result = -1;
            } else if (id1 > id2) {
                result = 1;
            }
        }
        return result;
    }

    // Maps a file type to its sort rank; unknown types go last.
    private static int statusVal(int type) {
        int result;
        switch (type) {
            case 1:
            case 7:
                result = 0;
                break;
            case 0:
            case 5:
                result = 1;
                break;
            case 2:
            case 8:
                result = 2;
                break;
            default:
                result = 3;
        }
        return result;
    }
}
