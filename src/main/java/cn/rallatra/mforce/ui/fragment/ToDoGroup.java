package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;

/**
 * One list group: a title and the cursor of its rows. This class never closes the cursor.
 */
public final class ToDoGroup {
    private String title;
    private Cursor cursor;


    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param cursor the cursor to set
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the cursor
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns 0 for a null cursor or an empty one, never a negative value.
     */
    public int getCursorCount() {
        int count = 0;
        if(cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        return count;
    }
}
