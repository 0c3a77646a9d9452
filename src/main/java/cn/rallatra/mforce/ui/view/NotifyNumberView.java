/*
 * A badge that shows a number, a plain dot or a short text, and hides itself when there is nothing
 * to show. Its two children are a count text and a dot image. By default they come from the
 * badge's own inner layout. When the attribute turns that off, they come from the surrounding XML
 * and are bound only in onFinishInflate.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;
import cn.soldalix.mforce.StyleableIds;

public class NotifyNumberView extends LinearLayout {

    private TextView countView;
    
    private ImageView circleView;
    
    private boolean useInnerLayout;

    public NotifyNumberView(Context context) {
        super(context);
        init(context, null);
    }
    
    public NotifyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void bindViews() {
        countView = (TextView) findViewById(R.id.count);
        circleView = (ImageView) findViewById(R.id.circle);
    }
    
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.singleAttrAlt);
        // Attribute index 0, default true; the one-argument constructor passes null attrs, leaving
        // the value to defaults.
        useInnerLayout = a.getBoolean(0, true);
        a.recycle();

        if (useInnerLayout) {
            inflate(context, R.layout.notify_number_view_inner, this);
            bindViews();
        }
    }
    
    /**
     * Zero hides the badge and a negative count shows the dot alone. Counts from 1 to 99 show the
     * number; anything larger shows "...", so 150 appears as "...".
     */
    public final void setCount(int count) {
        if (count == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (count < 0) {
                circleView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
            } else {
                circleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                if (count <= 99) {
                    countView.setText(String.valueOf(count));
                } else {
                    countView.setText("...");
                }
            }
        }
    }
    
    /**
     * Any nonzero count, negative ones included, shows the dot; the value itself is not displayed.
     */
    public final void showDot(int count) {
        if (count == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
            circleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a text label in the badge instead of a number (the interaction list labels each row
     * with its category name); null or empty text hides the badge.
     */
    public final void setNotifyText(String text) {
        if (text == null || text.length() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            circleView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(text);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!useInnerLayout) {
            bindViews();
        }
    }
}
