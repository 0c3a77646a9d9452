/*
 * Group row layout that, once inflated, appends an arrow image after its XML children with a left
 * margin taken from resources. It then records its padding. Its setBackgroundDrawable override
 * reapplies that recorded padding after each background change.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.mforce.R;

public class MFDefaultGroupItem extends LinearLayout {
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    public MFDefaultGroupItem(Context context) {
        super(context);
    }

    public MFDefaultGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.ic_arrow);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(res.getDimensionPixelSize(R.dimen.widget_item_group_item_arrow_margin_left), 0, 0, 0);
        // Index getChildCount() places the arrow after every inflated child.
        addView(view, getChildCount(), params);
        // Padding is captured only after inflation, so it includes the XML padding; until then
        // these fields are 0.
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
    }

    // restores the padding that a background drawable would otherwise replace
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        // Before onFinishInflate has run, the recorded values are still 0, so this sets zero
        // padding.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

}
