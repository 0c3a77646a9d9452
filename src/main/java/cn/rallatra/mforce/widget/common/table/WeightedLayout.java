/*
 * A ShapedLayout whose rows all share one static LayoutParams of width 0 and weight 1, so rows
 * split the width equally. Padding, when requested, uses the table item left and right dimensions.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.mforce.R;

/**
 * 加权布局
 */
public class WeightedLayout extends ShapedLayout {

    /**
     * 加权布局 .
     */
    public static final LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

    static {
        // The weight is set here because that LayoutParams constructor does not take one.
        weightedParams.weight = 1.0f;
    }

    public WeightedLayout(Context context) {
        // The one-argument form always applies the side padding.
        this(context, true);
    }

    public WeightedLayout(Context context, boolean padding) {
        super(context);
        if (padding) {
            this.setPadding(this.getResources().getDimensionPixelSize(R.dimen.widget_table_item_padding_left), 0, this.getResources().getDimensionPixelSize(R.dimen.widget_table_item_padding_right), 0);
        }
    }

    @Override
    public void addRowAt(int row, DividerLayout dl) {
        // Every row shares this single params object, so a change to it affects all rows added
        // this way.
        this.addView(dl, row, weightedParams);
    }

    @Override
    public void addRow(DividerLayout dl) {
        this.addView(dl, weightedParams);
    }

}
