/*
 * Text view that shows a highlight prefix followed by body text, colouring the prefix and the body
 * with two different resource colours inside one spannable string.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

/**
 * 带高亮的字符串显示
 */
public class CardContentView extends TextView {
    public CardContentView(Context context) {
        super(context);
    }

    public CardContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Joins highlight and body, then spans two colours over the result: the first
     * highlight.length() characters get the reply-count colour and the rest up to str.length() get
     * the first-text colour. For example, a three-character highlight colours characters 0 to 3
     * one way and everything after them the other way.
     */
    public final void setHighlightText(String highlight, String str) {
        // A null highlight becomes empty, so its length gives a zero-width first span.
        if (highlight == null) {
            highlight = "";
        }
        str = StringUtil.join(new String[]{highlight, str == null ? "" : str});
        // When the joined text is empty nothing is set, so the view keeps whatever text it showed
        // before.
        if (!StringUtil.isEmpty(str)) {
            Resources res = getResources();
            SpannableString spannableString = new SpannableString(str);
            // 部分高亮
            spannableString.setSpan(
                    new ForegroundColorSpan(
                            res.getColor(R.color.widget_reply_count_text)), 0,
                    highlight.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(
                            res.getColor(R.color.first_text_color)), highlight.length(),
                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(spannableString);
        }
    }

}
