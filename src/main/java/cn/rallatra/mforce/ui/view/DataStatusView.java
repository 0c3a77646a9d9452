/*
 * A receiving-data banner with a rotating icon, shown and hidden through messages on its own
 * Handler. Every instance joins one static DataStatusManager on attach and leaves it on detach,
 * and dismiss releases that shared manager. The static helpers take the target view as an argument
 * and post message 1 to show or message 0 to hide; handleMessage applies the change on the
 * handler's thread.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class DataStatusView extends LinearLayout implements Handler.Callback {
    /**
     * Package-visible so that setStatusText can reach it.
     */
    TextView progressText;

    /**
     * Built and started only the first time a show message is handled; later shows skip that
     * block.
     */
    private Animation rotateAnimation;

    /**
     * Shared by all instances; the linear curve gives a constant rotation speed.
     */
    private static final Interpolator interpolator = new LinearInterpolator();

    private ImageView progressIcon;

    /**
     * Bound to the Looper of the thread that constructs the view, so the show and hide messages
     * run there.
     */
    Handler handler = new Handler(this);

    private Fragment fragment;

    /**
     * One manager shared by every instance in the process.
     */
    private static final DataStatusManager helper = new DataStatusManager();

    public static void dismiss() {
        helper.release();
    }

    public DataStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataStatusView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.data_status, this);
        progressIcon = (ImageView) findViewById(R.id.data_progress);
        progressText = (TextView) findViewById(R.id.data_progress_text);
    }

    // Shows the receiving text, with the given detail when there is one.
    static void setStatusText(DataStatusView view, String s) {
        // Does nothing when the text view was not found in the layout.
        if (view.progressText != null) {
            if (s != null) {
                view.progressText.setText(view.getContext().getString(R.string.receiving_data_fmt, s));
            } else {
                view.progressText.setText(R.string.receiving_data);
            }
        }
    }

    // Replaces any pending message with "show".
    static void showView(DataStatusView view) {
        // For example, a show followed by a hide before the handler runs leaves only the hide, so
        // the view ends GONE.
        view.handler.removeMessages(0);
        view.handler.removeMessages(1);
        view.handler.sendEmptyMessage(1);
    }

    // Replaces any pending message with "hide".
    static void hideView(DataStatusView view) {
        view.handler.removeMessages(0);
        view.handler.removeMessages(1);
        view.handler.sendEmptyMessage(0);
    }

    /**
     * Set Fragment of this view, fragment can be null, then references to this view will using Activity.
     */
    public final void setFragment(Fragment f) {
        fragment = f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the shared manager on every attach, paired with the removal on detach.
        DataStatusManager.addView(helper, getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataStatusManager.removeView(helper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 hides the view and message 1 shows it; any other code is ignored.
        switch (msg.what) {
            case 0:
            	if(GONE != getVisibility()) {
            		setVisibility(GONE);
            	}
                break;
            case 1:
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                if (rotateAnimation == null) {
                    // Turns 720 degrees in 4000 ms around the centre, which is one turn every 2
                    // seconds, restarting without end.
                    rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    rotateAnimation.setInterpolator(interpolator);
                    rotateAnimation.setDuration(4000);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setRepeatMode(Animation.RESTART);
                    progressIcon.startAnimation(rotateAnimation);
                }
                break;
            default:
                break;
        }
        // Reports every message as handled, including unknown codes.
        return true;
    }
}
