/*
 * Header cell that centres its text view and gives it the header text size, header colour and no
 * background.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

/**
 * 表头单元格。
 */
public final class HeaderTableAdapterCell extends TextCell {
    
    /**
     * One layout params object shared by every header cell, built from the resources of the first
     * cell that attaches its text view.
     */
    private static LinearLayout.LayoutParams headerParams;

    public HeaderTableAdapterCell(Context context) {
        super(context, null);
        this.setGravity(Gravity.CENTER);
    }
    
    @Override
    protected final TextView createTextView(Context context) {
        // Starts from the base class's text view and overrides only its size, colour and
        // background.
        TextView textView = super.createTextView(context);
        
        Resources orgResource = getResources();
        
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, orgResource.getDimensionPixelSize(R.dimen.widget_table_title_text_size));
        textView.setTextColor(orgResource.getColor(R.color.widget_table_header_text));
        textView.setBackgroundDrawable(null);

        return textView;
    }
    
    @Override
    protected final void attachTextView() {
        // Full width, the low row height, and weight 1 so that the text view fills the header
        // cell.
        if (headerParams == null) {
            Resources orgResource = getResources();
            headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                            orgResource.getDimensionPixelSize(R.dimen.widget_table_row_height_low));
            headerParams.weight = 1.0f;
        }
        
        addView(getTextView(), headerParams);
    }
}
