/*
 * Wraps its single XML child in a pull view and shows a logo image behind it. On inflation, a
 * ListView child moves into a ListPullView that also gets the logo as header; any other child
 * moves into a plain PullView. The wrapper takes the child's layout params. Pull state changes
 * then show the logo while pulling from the top and hide it for pulls from the other end.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soldalix.mforce.R;

public class MFPullView extends RelativeLayout implements
        PullRefreshListener {

    private ImageView logoView;
    
    /**
     * False while a pull is in progress, true in every other state.
     */
    boolean idle = true;

    public MFPullView(Context context) {
        super(context);
    }
    
    public MFPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MFPullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onPullStateChanged(PullView.State state, PullView.Mode mode) {
        if (state == PullView.State.PULL) {
            idle = false;
            if (mode == PullView.Mode.PULL_FROM_START) {
                if ( logoView.getVisibility() != View.VISIBLE) {
                    logoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (logoView.getVisibility() != View.INVISIBLE) {
                    logoView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            idle = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is wrapped; any other children stay where they are.
        View child = getChildAt(0);
        removeView(child);
        
        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.sx);
        logoView.setVisibility(View.INVISIBLE);
        
        PullView pullView;
        
        if (child instanceof ListView) {
            ListView list = (ListView) child;
            ListPullView view = new ListPullView(this, getContext());
            view.setListView(list);
            view.setHeaderView(logoView);
            pullView = view;
        } else {
            pullView = new PullView(getContext());
        }
        pullView.setOnPullListener(this);
        pullView.addView(child);
        addView(pullView, child.getLayoutParams());
        
        LayoutParams logoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        logoParams.addRule(ALIGN_PARENT_TOP, TRUE);
        logoParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.pull_list_logo_margin_top), 0, 0);
        // At index 0 the logo is drawn first, beneath the pull view, at the top with the
        // configured top margin.
        addView(logoView, 0, logoParams);
    }
    
}
