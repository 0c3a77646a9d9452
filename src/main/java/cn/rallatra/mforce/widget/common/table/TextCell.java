/*
 * A DividerLayout cell holding one TextView, which the overridable createTextView creates and
 * attachTextView adds with the layout params passed in. The text, color, hint and gravity setters
 * all forward to that view.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextCell extends DividerLayout {

    private TextView textView;
    /**
     * <pre>
     * description: TextCell的数据区
     * </pre>
     *
     */
    private Bundle extras = null;
    private LayoutParams layoutParams;

    public TextCell(Context context, LinearLayout.LayoutParams params) {
        super(context);
        this.layoutParams = params;
        // Both hooks run inside this constructor, so subclass overrides execute before the
        // subclass's own fields are initialized.
        this.textView = this.createTextView(context);
        this.attachTextView();
    }

    protected TextView createTextView(Context context) {
        return new TextView(context);
    }

    protected void attachTextView() {
        this.addView(this.textView, this.layoutParams);
    }

    public final void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public final void setText(String data) {
        this.textView.setText(data);
    }

    public final TextView getTextView() {
        return this.textView;
    }

    @Override
    public void setGravity(int gravity) {
        this.textView.setGravity(gravity);
    }

    // Set hint color
    public final void setHintColor(int color) {
        this.textView.setHintTextColor(color);
    }
    
    public final void setHintText(String text) {
        this.textView.setHint(text);
    }
}
