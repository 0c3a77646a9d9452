/*
 * Customises the loading header of a pull-to-page view: each flip swaps in the arrow drawable from
 * getOffset and sets the label text. startFlip shows the release label and reverseFlip shows the
 * pull label, each falling back to a string resource when the custom label is empty. The label
 * view is looked up in onFinishInflate, so flips need the view to have been inflated from XML
 * first.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.widget.ui.PullToPageScrollView;
import cn.rallatra.android.widget.ui.SimpleLoadingLayout;
import cn.soldalix.mforce.R;

public class LoadHeadView extends SimpleLoadingLayout {
    
    private TextView textView;
    
    private Context context;
    
    public String pullLabel;
    
    public String releaseLabel;
    
    public int drawableResId = -1;

    public LoadHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public final void reverseFlip() {
        // The arrow drawable is set before the superclass runs its flip.
        final Drawable imageDrawable = context.getResources().getDrawable(getOffset());
        setArrowDrawable(imageDrawable);
        super.reverseFlip();
        textView.setText(StringUtil.isEmpty(pullLabel) ? context.getString(R.string.pull_to_refresh_plan_pull_label) : pullLabel);
    }

    @Override
    public final void initAnimations(PullToPageScrollView.Mode type) {
        super.initAnimations(type);
    }

    public final void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public final void startFlip() {
        final Drawable imageDrawable = context.getResources().getDrawable(getOffset());
        setArrowDrawable(imageDrawable);
        super.startFlip();
        textView.setText(StringUtil.isEmpty(releaseLabel) ? context.getString(R.string.pull_to_refresh_plan_release_label) : releaseLabel);
    }

    public final void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public final void clearFlip() {
        super.clearFlip();
    }

    /**
     * Resource id of the arrow drawable. -1 means unset and gives the top variant;
     * useBottomFlipDrawable or a direct write to drawableResId picks another.
     */
    @Override
    public final int getOffset() {
        return drawableResId == -1 ? R.drawable.default_ptr_flip_top : drawableResId;
    }
    
    public final void useBottomFlipDrawable() {
        drawableResId = R.drawable.default_ptr_flip_bottom;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.widget_text);
    }
}
