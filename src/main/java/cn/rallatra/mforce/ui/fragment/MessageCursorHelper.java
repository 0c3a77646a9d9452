/*
 * Static readers for one message row of a cursor, each at a fixed column index. The cursor's
 * projection must keep this column order, and the cursor must already sit on a valid row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;

public final class MessageCursorHelper {
    public static int getMessageState(Cursor cursor) {
        return cursor.getInt(6);
    }

    public static long getTimestamp(Cursor cursor) {
        return cursor.getLong(8);
    }

    public static String getSenderName(Cursor cursor) {
        return cursor.getString(9);
    }

    public static long getFileSize(Cursor cursor) {
        return cursor.getLong(10);
    }

    public static int getVoiceFlag(Cursor cursor) {
        return cursor.getInt(11);
    }

    public static int getProgress(Cursor cursor) {
        // Progress is column 14, while media path and thumbnail URL are columns 12 and 13, so the
        // methods are not in column order.
        return cursor.getInt(14);
    }

    public static String getMediaPath(Cursor cursor) {
        return cursor.getString(12);
    }

    public static int getDownloadState(Cursor cursor) {
        return cursor.getInt(17);
    }

    public static String getThumbUrl(Cursor cursor) {
        return cursor.getString(13);
    }

    public static String getExtra(Cursor cursor) {
        return cursor.getString(18);
    }
}
