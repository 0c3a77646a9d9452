/*
 * Shows a progress figure as text for events whose key matches the one given to setKey. onEvent
 * may be called from any thread; it computes the figure and posts it through a Handler, and
 * handleMessage writes the text, capped at 99%.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.EventListener;

public class ProgressTextView extends TextView implements Handler.Callback, EventListener {
    private String      key;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the view, and
     * handleMessage runs there whichever thread called onEvent.
     */
    private Handler     handler = new Handler(this);

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setKey(String key) {
        this.key = key;
    }

    @Override
    public final void onEvent(String key, long total, long current) {
        // Events are ignored until setKey has been given a non-null key equal to the event's key.
        if (StringUtil.equalsNonNull(this.key, key)) {
            // Total is divided by current, multiplied by 100 and truncated; e.g. total 50, current
            // 100 gives 50. A current of 0 yields float infinity, which the int cast turns into
            // Integer.MAX_VALUE, later shown as 99%.
            int progress = (int) (((float) total / current) * 100);
            handler.obtainMessage(0, progress, 0).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Any value of 99 or more is shown as 99, so the text never reaches 100%.
                final int progress = (msg.arg1 >= 99 ? (msg.arg1 = 99) : msg.arg1);
                setText(String.format("%d%%", progress));
                break;
        }
        // Returning true marks the message as handled.
        return true;
    }
}
