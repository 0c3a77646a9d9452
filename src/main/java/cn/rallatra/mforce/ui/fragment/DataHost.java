/*
 * Supplies the cursor that a message loader reads, given a context and a sender string.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;

public interface DataHost {
    public Cursor query(Context context, String senderId);
}
