/*
 * Carries one load result from the message loader to whoever consumes it: the raw query cursor,
 * the selection state computed from its rows and an optional count. close releases only the
 * cursor, and it tolerates a cursor that is missing or already closed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;

import cn.rallatra.mforce.logic.CategorySelectionState;

public final class CursorBundle {
	private Cursor cursor;
	private CategorySelectionState info;
    /**
     * Stays 0 unless the loader's counting pass runs.
     */
    private int count;
    
	public final Cursor getCursor() {
		return cursor;
	}
    public final void setCount(int count) {
        this.count = count;
    }
	public final void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}
	public final void setInfo(CategorySelectionState info) {
		this.info = info;
	}
	public final CategorySelectionState getInfo() {
		return info;
	}
    public final int getCount() {
        return count;
    }
    public final void close() {
    	if (cursor != null && !cursor.isClosed()) {
    		cursor.close();
    	}
    }
}
