/*
 * Title bar that narrows its title to fit between the left and right buttons with equal space on
 * both sides. After inflation it finds its buttons and registers itself for global layout, and
 * each layout pass recomputes the allowed title width.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cn.soldalix.mforce.R;

public class TitleBar extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private View leftBtn;
    private View rightBtn;
    private View titleText;
    private View leftImgBtn;
    private View rightImgBtn;

    public TitleBar(Context context) {
        super(context);
        // Clickable, so taps on the bar are consumed and do not reach views beneath.
        this.setClickable(true);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lookups run once; title_left_btn, title_right_btn and title_text must exist, while the
        // image buttons may be absent.
        if (this.leftBtn == null) {
            this.leftBtn = this.findViewById(R.id.title_left_btn);
            this.rightBtn = this.findViewById(R.id.title_right_btn);
            this.titleText = this.findViewById(R.id.title_text);
            this.leftImgBtn = this.findViewById(R.id.title_left_img_btn);
            this.rightImgBtn = this.findViewById(R.id.title_right_img_btn);
        }
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Example: width 720, left buttons ending at 120 and 100 give 120; right buttons starting
        // at 620 and 640 give 620, so the right margin is 100.
        int hPadding = this.leftImgBtn == null ? this.leftBtn.getRight() : Math.max(
                this.leftBtn.getRight(), this.leftImgBtn.getRight());
        int rp = this.rightImgBtn == null ? this.rightBtn.getLeft() : Math.min(
                this.rightBtn.getLeft(), this.rightImgBtn.getLeft());
        // The larger side wins so the title stays centred: max(120, 100) is 120, and textWidth is
        // 720 - 240 = 480. A right edge of 0 adds no margin.
        hPadding = Math.max(hPadding, rp > 0 ? this.getMeasuredWidth() - rp : 0);

        int textWidth = this.getMeasuredWidth() - hPadding * 2;

        int measuredWidth = this.titleText.getMeasuredWidth();
        // Only a title measured wider than the space is narrowed; a 530-wide title becomes 480.
        if ((textWidth >= 0) && (measuredWidth > textWidth)) {
            ViewGroup.LayoutParams params = this.titleText.getLayoutParams();
            // Params are set only on a real change, since setLayoutParams triggers another layout
            // and so another global layout pass.
            if (textWidth != params.width) {
                params.width = textWidth;
                this.titleText.setLayoutParams(params);
            }
        }
    }

}
