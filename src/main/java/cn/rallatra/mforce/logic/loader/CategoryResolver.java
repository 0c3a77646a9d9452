/*
 * Static helpers that collect distinct, non-empty string ids from cursor columns and look up
 * member user ids for a set of messages.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgMember2;

import java.util.ArrayList;

public final class CategoryResolver {

    /**
     * Returns null for a null or empty cursor. Otherwise it walks every row from the first,
     * skipping empty values and repeats, so rows a, b, a give [a, b] in first-seen order. The
     * cursor is left past its last row and is not closed here.
     */
    public static ArrayList<String> readDistinctColumn(Cursor cursor,
            int column) {
        if (null == cursor || !cursor.moveToFirst()) {
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();

        do {
            String id = cursor.getString(column);
            if (!StringUtil.isEmpty(id) && !result.contains(id)) {
                result.add(id);
            }
        } while (cursor.moveToNext());

        return result;
    }

    /**
     * Same walk, but takes slave whenever master is negative or holds an empty value, so a row
     * with master empty and slave u7 adds u7.
     */
    public static ArrayList<String> readDistinctColumnWithFallback(
            Cursor cursor, int master, int slave) {
        if (null == cursor || !cursor.moveToFirst()) {
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();

        do {
            String id = null;
            if (master >= 0) {
                id = cursor.getString(master);
            }
            if (StringUtil.isEmpty(id)) {
                id = cursor.getString(slave);
            }

            if (!StringUtil.isEmpty(id) && !result.contains(id)) {
                result.add(id);
            }
        } while (cursor.moveToNext());

        return result;
    }

    /**
     * Returns null for null or empty messages without querying; owners must not be null, and the
     * role string cc is fixed.
     */
    public static ArrayList<String> queryByNames(ArrayList<String> messages,
            Context ctx, String behaviorId, String flag, ArrayList<String> owners) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }

        return MsgMember2.listMemberUserIdsByMsgs(ctx,
                messages.toArray(new String[messages.size()]),
                behaviorId, "cc", flag, owners.toArray(new String[owners.size()]));
    }
}
