/*
 * A layout that wraps an inner WeightedLayout, added with the inherited weightedParams, and
 * forwards the row methods it overrides to it. Rows therefore live in the inner table rather than
 * among this view's own children.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * 包含一个内部表格的表格组件，行的增删查均交由内部表格处理
 * 
 * @see #ScrollableTable(Context)
 */
public class ScrollableTable extends WeightedLayout {

    /**
     * 内部表格组件
     */
    private WeightedLayout innerTable;

    @Override
    public final DividerLayout getRowAt(int row) {
        return innerTable.getRowAt(row);
    }

    @Override
    public final void addRowAt(int index, DividerLayout row) {
        innerTable.addRowAt(index, row);
    }

    @Override
    public final void addRow(DividerLayout row) {
        innerTable.addRow(row);
    }

    @Override
    public final void addRowWithParams(DividerLayout row, ViewGroup.LayoutParams params) {
        innerTable.addRowWithParams(row, params);
    }

    @Override
    public final int getRowCount() {
        return innerTable.getRowCount();
    }

    @Override
    public final void removeRow(DividerLayout row) {
        innerTable.removeRow(row);
    }

    /**
     * 创建一个新的表格组件
     * 
     * @param context 上下文对象
     */
    public ScrollableTable(Context context) {
        // innerTable is assigned only after super returns; the delegating methods depend on it
        // being set.
        super(context);
        innerTable = new WeightedLayout(context, false);
        addView(innerTable, weightedParams);
    }

    /**
     * 创建一个新的表格组件
     * 
     * @param context 上下文对象
     * @param drill 传给父类构造方法的标志
     */
    public ScrollableTable(Context context, boolean drill) {
        super(context, drill);
        innerTable = new WeightedLayout(context, false);
        addView(innerTable, weightedParams);
    }

    /**
     * 获取内部表格
     */
    public final ShapedLayout getInnerTable() {
        return innerTable;
    }

    /**
     * Does not call super, so this view keeps its own background and only the inner table changes.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        // 当自身背景更改时，也更改innerTable的背景
        innerTable.setBackgroundDrawable(d);
    }

}
