/*
 * A progress bar that follows progress events for one task id. onEvent only posts the percentage
 * to a handler on the looper of the thread that created the view. handleMessage then applies it on
 * that thread.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.EventListener;

public class ProgressBarView extends ProgressBar implements Handler.Callback, EventListener {

    private String taskId;
    
    private Handler handler;
    
    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler(this);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(this);
    }

    public ProgressBarView(Context context) {
        super(context);
        handler = new Handler(this);
    }
    
    public final void setTaskId(String taskId) {
        this.taskId = taskId; 
    }

    @Override
    public final void onEvent(String taskId, long current, long total) {
        if (StringUtil.isEqual(this.taskId, taskId) && total != 0) {
            // Multiplying as long keeps large counts from overflowing; e.g. 512 of 1024 gives 50.
            // Events with another id or a zero total are dropped.
            handler.obtainMessage(0, (int)(100L * current / total), 0).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // Capped at 99, so events alone never show the bar as full.
            if (msg.arg1 >= 99) {
                msg.arg1 = 99;
            }
            setProgress(msg.arg1);
            break;

        default:
            break;
        }
        return true;
    }
}
