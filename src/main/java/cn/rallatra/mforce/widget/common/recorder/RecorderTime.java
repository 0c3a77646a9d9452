/*
 * TextView that shows a millisecond count as minutes and seconds, routing each update through
 * TimeUpdateHandler.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class RecorderTime extends TextView
{
    public RecorderTime(Context context)
    {
        super(context);
    }
    
    public RecorderTime(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }
    
    public RecorderTime(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes, style);
    }
    
    Handler handler = new TimeUpdateHandler(this);
    
    public final void updateTime(long milliseconds)
    {
        // Posting message 1 lets updateTime be called from any thread, while setText runs on the
        // thread that built the view. The value is boxed as a Long.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = milliseconds;
        handler.sendMessage(message);
    }
}
