/*
 * A bar with an options panel that animates in and out. onFinishInflate wires the show button to
 * toggle the panel and finds the delete and read views. It then passes the panel to
 * setOptionsView, which subclasses override to look up their own controls. setBarVisible animates
 * only real changes and notifies the listener when the panel opens, never when it closes.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class OptionsBar extends RelativeLayout implements View.OnClickListener {

    private View optionsView;

    private TextView deleteView;
    
    private View readView;
    
    private TextView readTextView;

    private OptionsBarListener visibilityListener;
    
    public OptionsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OptionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionsBar(Context context) {
        super(context);
    }
    
    public void setOptionsView(View optionsView) {
        this.optionsView = optionsView;
    }

    public final void setVisibilityListener(OptionsBarListener listener) {
        this.visibilityListener = listener;
    }
    
    public final void setBarVisible(boolean visible) {
        OptionsBarListener l = visibilityListener;
        // Each branch checks the current visibility first, so repeating a request neither replays
        // the animation nor notifies twice.
        if (visible && optionsView.getVisibility() != View.VISIBLE) {
            optionsView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_options_bar));
            optionsView.setVisibility(View.VISIBLE);
            if (l != null) {
                l.onOptionsBarSelected(this);
            }
        } else if (!visible && optionsView.getVisibility() == View.VISIBLE) {
            optionsView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hide_options_bar));
            optionsView.setVisibility(View.GONE);
        }
    }
    
    public final TextView getDeleteView() {
        return deleteView;
    }
    
    public final View getReadView() {
        return readView;
    }
    
    public final TextView getReadTextView() {
        return readTextView;
    }
    
    @Override
    public void onClick(View v) {
        // Toggles: a visible panel hides, and a hidden or gone one shows.
        setBarVisible(optionsView.getVisibility() != View.VISIBLE);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The show button is optional; without it the panel changes only through setBarVisible.
        View view = findViewById(R.id.show);
        if (view != null) {
            view.setOnClickListener(this);
        }
        deleteView = (TextView) findViewById(R.id.delete);
        readView = findViewById(R.id.read_view);
        readTextView = (TextView)findViewById(R.id.read_text);
        setOptionsView(findViewById(R.id.options));
    }
}
