/*
 * Handler that formats the millisecond count carried by message 1 as minutes and seconds and sets
 * it as the RecorderTime text.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.utils.TimeFormatUtil;

final class TimeUpdateHandler extends Handler
{
    final RecorderTime recorderTime;
    
    TimeUpdateHandler(RecorderTime recorderTime)
    {
        this.recorderTime =recorderTime;
    }
    
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1:
                // obj must be a Long, as RecorderTime.updateTime sends; other message codes are
                // ignored.
                long milliseconds =(Long) message.obj;
                String text = TimeFormatUtil.formatMinuteSecond(milliseconds);
                recorderTime.setText(text);
                break;
        }
        
        super.handleMessage(message);
    }
}
