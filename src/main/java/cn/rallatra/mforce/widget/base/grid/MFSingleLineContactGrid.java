/*
 * A contact grid that ignores touch and works out its column count on each measure. The column
 * setters also keep their values in fields, because onMeasure needs them to count columns. When
 * the count changes and a layout listener is set, the listener gets the new count, and the grid's
 * right margin is set to the width left after the columns and spacing.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MFSingleLineContactGrid extends MFContactGrid
{
    private OnPositionSelectedListener layoutListener;
    
    private int currentColumns;

    private int numColumns, columnWidth, horizontalSpacing;

    public MFSingleLineContactGrid(Context context)
    {
        super(context);
    }

    public MFSingleLineContactGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MFSingleLineContactGrid(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Always false, so the grid itself handles no touch events.
        return false;
    }

    @Override
    public void setColumnWidth(int columnWidth)
    {
        this.columnWidth = columnWidth;
        super.setColumnWidth(columnWidth);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing)
    {
        this.horizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);
    }

    @Override
    public void setNumColumns(int numColumns)
    {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    public final void setLayoutListener(OnPositionSelectedListener layoutListener)
    {
        this.layoutListener = layoutListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int numColumns = this.numColumns;
        int columnWidth = this.columnWidth;
        int horizontalSpacing = this.horizontalSpacing;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // In UNSPECIFIED mode the width is rebuilt from the list padding, the spec value and the
        // scrollbar width, instead of the spec's size.
        widthSize = (widthMode == MeasureSpec.UNSPECIFIED) ? (((widthMeasureSpec > 0) ? (getListPaddingLeft() + widthMeasureSpec + getListPaddingRight()) : (getListPaddingRight() + getListPaddingLeft())) + getVerticalScrollbarWidth()) : widthSize;
        widthSize -= getListPaddingLeft() + getListPaddingRight();
        if (numColumns == GridView.AUTO_FIT)
        {
            if (columnWidth > 0)
            {
                // Example: 320 px of content with 80 px columns and 10 px spacing gives (320 + 10)
                // / (80 + 10) = 3 columns.
                numColumns = ((widthSize + horizontalSpacing) / (columnWidth + horizontalSpacing));
            }
            else
            {
                // Auto-fit with no column width falls back to two columns. Any count of zero or
                // less becomes one.
                numColumns = 2;
            }
        }
        if (numColumns <= 0)
        {
            numColumns = 1;
        }
        // currentColumns starts at 0 and the count is at least 1, so the first measure always
        // counts as a change.
        if (numColumns != currentColumns)
        {
            currentColumns = numColumns;
            if(layoutListener != null)
            {
                // Without a listener, the count is still recorded but the margin is left as it is.
                layoutListener.onPositionSelected(currentColumns);
                MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
                // Example: measured width 360, 100 px columns, 10 px spacing, 3 columns and no
                // padding give 360 - 300 - 20 = 40. The layout params must be MarginLayoutParams,
                // or the cast throws.
                params.rightMargin = getMeasuredWidth() - (columnWidth * currentColumns) - (horizontalSpacing * (currentColumns - 1)) - getListPaddingLeft() - getListPaddingRight();
                setLayoutParams(params);
            }
        }
    }
}
