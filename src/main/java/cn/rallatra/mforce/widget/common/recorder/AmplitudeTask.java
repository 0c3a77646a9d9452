/*
 * Timer task that scales the recorder's peak amplitude since the last poll (0 to 32767) down to a
 * level of 0 to 9 and reports it to the volume listener.
 */
package cn.rallatra.mforce.widget.common.recorder;

import java.util.TimerTask;

final class AmplitudeTask extends TimerTask
{
    final AudioRecorder recorder;
    AmplitudeTask(AudioRecorder audioRecorder)
    {
        this.recorder =audioRecorder;
    }
    
    public final void run()
    {
        int level = 10 * this.recorder.mediaRecorder.getMaxAmplitude() / 32768;
        this.recorder.volumeListener.onVolumeChanged(level);
    }
}
