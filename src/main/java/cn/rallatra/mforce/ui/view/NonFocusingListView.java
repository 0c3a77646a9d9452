/*
 * A ListView that never hands focus to its rows when focus is requested for its descendants.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class NonFocusingListView extends ListView {

    public NonFocusingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NonFocusingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingListView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView#onRequestFocusInDescendants(int, android.graphics.Rect)
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true reports that focus was handled, so no row is asked to take it.
        return true;
    }
}
