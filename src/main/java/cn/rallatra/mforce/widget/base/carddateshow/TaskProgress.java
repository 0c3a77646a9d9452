/*
 * Inflates a layout into this frame and keeps references to the text view, arrow image and
 * progress bar inside it, which callers then fill through the getters. Every constructor runs the
 * same inflation, so the three fields are set before any getter can be called.
 */
package cn.rallatra.mforce.widget.base.carddateshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class TaskProgress extends FrameLayout {
    private TextView textView;

    private ImageView arrowView;

    private ProgressBar progressBar;

    public TaskProgress(Context context) {
        super(context);
        initView(context);
    }

    public TaskProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TaskProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout to the frame, and the returned
        // view is the frame itself, so the lookups below search the newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_date_progress, this);
        textView = (TextView) view.findViewById(R.id.widget_text);
        arrowView = (ImageView) view.findViewById(R.id.widget_arrow);
        progressBar = (ProgressBar) view.findViewById(R.id.widget_progress);

    }

    public final TextView getTextView() {
        return textView;
    }

    public final ImageView getArrowView() {
        return arrowView;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }
}
