/*
 * Builds the reply list from a ReplyCursorAdapter2 over the cursor and a ReplyCursorHelper, with
 * zero top and bottom padding.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

public class ReplyListProvider extends CheckBoxViewHolderBase {
    @Override
    protected final CursorAdapter createAdapter(Cursor cursor) {
        return new ReplyCursorAdapter2(this, getHost().getContext(), cursor, getCursorHelper());
    }

    @Override
    protected final int getBottomPadding(Resources resources) {
        return 0;
    }

    @Override
    protected final ContactSelectAdapterBase getCursorHelper() {
        return new ReplyCursorHelper(this, getHost());
    }

    @Override
    protected final int getTopPadding(Resources resources) {
        return 0;
    }
}
