/*
 * Toast-like panel: show makes it visible with the message, and fadeOut runs a one-second alpha
 * fade to transparent after a 1.5-second delay, holding it transparent while visibility stays
 * VISIBLE.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class CustomToastView extends LinearLayout {
    private TextView messageView;
    public CustomToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomToastView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        inflate(context, R.layout.custom_toast, this);
        messageView = (TextView)findViewById(R.id.text);
    }
    
    public final void fadeOut() {
        // A view that is not VISIBLE ignores the call.
        if(getVisibility() == VISIBLE) {
            // Drops any earlier fade so that a repeated call restarts the timing.
            clearAnimation();
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(1000);
            fadeOut.setRepeatCount(0);
            fadeOut.setStartOffset(1500);
            setAnimation(fadeOut);
            // Fill-after keeps alpha at 0 once the fade ends.
            fadeOut.setFillAfter(true);
            fadeOut.startNow();
        }
    }
    
    public final void show(String message) {
        setVisibility(VISIBLE);
        messageView.setText(message);
    }
}
