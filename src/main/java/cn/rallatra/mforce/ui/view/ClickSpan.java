/*
 * Clickable text span carrying an item, extra data, a listener and a name flag; it draws with the
 * link color but no underline.
 */
package cn.rallatra.mforce.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class ClickSpan extends ClickableSpan {

    private Object item;
    private Object data;
    private SpanClickListener listener;
    private boolean flag;

    public ClickSpan() {
    }

    public final void clearItem() {
        item = null;
    }

    public final void setItem(Object item) {
        this.item = item;
    }

    /**
     * Marks the span as covering the name part of a "name：content" row.
     */
    public final void markAsName() {
        flag = true;
    }

    public final void setListener(SpanClickListener listener) {
        this.listener = listener;
    }

    public final void setData(Object value) {
        data = value;
    }

    @Override
    public final void onClick(View widget) {
        if (listener != null) {
            Object temp1 = item;
            Object temp2 = data;
            boolean temp3 = flag;
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // super sets the link color and turns the underline on; the underline is then switched
        // off, leaving only the color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
