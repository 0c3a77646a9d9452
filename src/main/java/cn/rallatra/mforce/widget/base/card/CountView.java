/*
 * Row showing reply and praise counts, with a praise icon whose image and count colour reflect
 * whether the item is praised. Child views are found in onFinishInflate, so bind must run after
 * inflation.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

/**
 * 回复与点赞数
 */
public class CountView extends LinearLayout {
    private TextView replyCountView;
    private TextView praiseCountView;
    private ImageView praiseIcon;

    public CountView(Context context) {
        super(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty count string hides its view, and for praise it hides the icon too; counts are shown
     * exactly as passed. praiseState matters only when a praise count is shown: true uses the
     * praise drawable and praise colour, false uses the alternate drawable and the reply-count
     * colour.
     */
    public final void bind(String replyCount, boolean praiseState, String praiseCount) {
        if (!StringUtil.isEmpty(replyCount)) {
            replyCountView.setVisibility(VISIBLE);
            replyCountView.setText(replyCount);

        } else {
            replyCountView.setVisibility(GONE);
        }

        if (!StringUtil.isEmpty(praiseCount)) {
            praiseCountView.setVisibility(VISIBLE);
            praiseCountView.setText(praiseCount);
            praiseIcon.setVisibility(VISIBLE);
            if (praiseState == true) {
                praiseIcon.setBackgroundResource(R.drawable.praise);
                praiseCountView.setTextColor
                        (getResources().getColor(R.color.praise_count_color));
            } else {
                praiseIcon.setBackgroundResource(R.drawable.praise2);
                praiseCountView.setTextColor
                        (getResources().getColor(R.color.widget_reply_count_text));
            }

        } else {
            praiseIcon.setVisibility(GONE);
            praiseCountView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        replyCountView = (TextView) findViewById(R.id.widget_reply_count);
        praiseCountView = (TextView) findViewById(R.id.widget_praise_count);
        praiseIcon = (ImageView) findViewById(R.id.widget_praise_state);

    }

}
