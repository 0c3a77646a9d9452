package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that takes the full height of its rows instead of scrolling, for lists placed inside a card
 * or another scrolling list (widget_list of extend_listview; TableView builds on it).
 */
public class ExtendListView extends ListView {

    public ExtendListView(Context context) {
        super(context);
    }

    public ExtendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Look of a list embedded in a card: no own scrolling, no divider line, no dimmed cache color.
     */
    public final void initLayout() {
        // Not called by the constructors. Callers opt in.
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setDivider(null);
        setDividerHeight(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large bound makes the list measure every row, as
        // WrapContentHeightGridView does for grids.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. Only the height is unbounded.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
