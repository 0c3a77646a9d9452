/*
 * Queries the member rows of one message for a given user, and writes member rows whose pmId comes
 * from a field of its own. setPmId stores only pmIdOverride. fillValues lets the superclass fill
 * the values first, then replaces pmId when an override is set.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class PmMessage extends MsgMember2 {
    protected static final Uri messageUri = MessageCommentUris.uri;
    private String pmIdOverride;


    public static ArrayList<MsgMember2> findMemberByUser(Context context, String appNumber, String msgId, String userId,
                                                         String pmId) {
        // Rows with status '0' or 'd' are excluded, and results are sorted by memberType, then by
        // memberId.
        Cursor c = queryRowsOrdered(context, messageUri, PROJECTION_MSG,
                "msgId=? AND " +
                        "pmId=? AND " +
                        "appId=? AND " +
                        "status NOT IN ('0','d') AND " +
                        "userId=?",
                new String[]{msgId, pmId, appNumber, userId}, "memberType ASC," + "memberId ASC");
        return toMemberList(c, false);
    }


    @Override
    public final void fillValues(ContentValues cv) {
        super.fillValues(cv);
        if (pmIdOverride != null) {
            cv.put("pmId", pmIdOverride);
        }
    }

    @Override
    public final void setPmId(String pmId) {
        this.pmIdOverride = pmId;
    }
}
