/*
 * Timer task that stores the current time as the recorder's stop time and passes the elapsed
 * milliseconds and the three limits to notifyProgress.
 */
package cn.rallatra.mforce.widget.common.recorder;

import java.util.TimerTask;

final class ProgressTask extends TimerTask
{
    final AudioRecorder recorder;
    ProgressTask(AudioRecorder recorder)
    {
        this.recorder =recorder;
    }
    
    public final void run()
    {
        //停止时间
        recorder.stopTime =System.currentTimeMillis();
        //录音长度
        long duration =recorder.stopTime - recorder.startTime;
        recorder.notifyProgress(duration, recorder.maxSeconds, recorder.warnSeconds, recorder.minSeconds);
    }
}
