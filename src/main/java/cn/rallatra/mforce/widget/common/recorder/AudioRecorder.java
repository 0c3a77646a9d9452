/*
 * Records microphone audio to an AMR-NB file and reports the outcome through listeners. start
 * polls amplitude on a Timer thread and, if a progress listener is set, elapsed time on a second
 * one, each every 100 ms after a 1 s delay. stop cancels both timers, finishes the MediaRecorder
 * and calls either the finish listener or the fail listener. The failed flag carries an error from
 * start or stop into the fail callback and is cleared once reported.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.media.MediaRecorder;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.UserInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioRecorder implements MediaRecorder.OnErrorListener
{
    public AudioRecorder(RecordFinishListener finishListener, VolumeListener volumeListener)
    {
        // Without a mounted SD card no file or listener is set, so start reports failure instead
        // of recording.
        if (FileUtil.isSdCardMounted())
        {
            this.finishListener  =finishListener;
            this.volumeListener  =volumeListener;
            // The file name joins the user id and the creation time in milliseconds, under the app
            // audio directory.
            this.filePath        = MForceApp.getAudioDir().getPath() + "/" + UserInfo.getInstance().getUserId() + "_" + System.currentTimeMillis() + ".amr";
            
            outputFile =new File(filePath);
        }
    }
    
    private Timer amplitudeTimer;
    private TimerTask amplitudeTask;
    MediaRecorder        mediaRecorder;
    private File         outputFile;
    private String       filePath;
    
    long                 startTime;
    long                 stopTime;
    /**
     * Limits in seconds that ProgressTask passes to notifyProgress; resetLimits replaces them.
     */
    float                maxSeconds        = 59.9f;

    //倒计时提示时间
    float                warnSeconds       = 49.9f;
  //最小录音时间
    float                minSeconds        = 0.9f;
    
    private RecordFinishListener finishListener;
    private RecordFailListener   failListener;
    private RecordProgressListener progressListener;
    private Timer              progressTimer;
    private TimerTask          progressTask;
    private boolean failed;
    VolumeListener       volumeListener;
    
    public final void start()
    {
        // Stops any earlier session first, which also cancels its timers.
        this.stop();
        this.startTime =System.currentTimeMillis();
        if (outputFile == null)
        {
            this.failed =true;
            this.stop();
            return;
        }
        mediaRecorder =new MediaRecorder();
        
        if (outputFile.exists())
        {
            outputFile.delete();
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

        //录音编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //录音文件名
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        mediaRecorder.getMaxAmplitude();
        
        try
        {
            mediaRecorder.prepare();
            mediaRecorder.start();
            this.amplitudeTimer =new Timer();
            this.amplitudeTask =new AmplitudeTask(this);
            // Listeners are called on these timer threads, not on the thread that called start.
            this.amplitudeTimer.schedule(amplitudeTask, 1000, 100);
            if (this.progressListener != null)
            {
                this.progressTimer = new Timer();
                this.progressTask = new ProgressTask(this);
                this.progressTimer.schedule(progressTask, 1000, 100);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The half-set-up recorder is released and nulled, so the stop call below skips the
            // stop path and only reports the failure.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder =null;
            this.failed  =true;
            this.stop();
            return;
        }
        
        failed =false;
    }
    
    public final void notifyProgress(long duration, float max, float warning, float min)
    {
        // Checks run in order: state 0 at or past max, 1 at or past warning, 2 at or below min,
        // otherwise -1. With the defaults, 50.5 s gives state 1 and remaining (int)(59.9 - 50.5) =
        // 9; remaining turns negative once max is passed.
        float durationSecond =duration / 1000f;
        int state =-1;
        if (durationSecond >= max)
        {
            //录音超时
            state=0;
        }
        else if (durationSecond >= warning)
        {
            //警告，可继续录音
            state =1;
        }
        //时间过短
        else if (durationSecond<=min) {
           state =2;
        }
        this.progressListener.onProgress(duration, (int)(max - durationSecond), state);
    }

    public final void setFailListener(RecordFailListener listener)
    {
        this.failListener = listener;
    }
    
    public final void setProgressListener(RecordProgressListener listener)
    {
        this.progressListener = listener;
    }

    public final void stop()
    {
        long duration;
        if (amplitudeTask !=null)
        {
            this.amplitudeTask.cancel();
            this.amplitudeTask =null;
        }
        
        if (amplitudeTimer !=null)
        {
            this.amplitudeTimer.cancel();
            this.amplitudeTimer.purge();
            this.amplitudeTimer =null;
        }

        if (progressTask !=null) 
        {
            this.progressTask.cancel();
            this.progressTask = null;
        }

        if (progressTimer != null)
        {
            this.progressTimer.cancel();
            this.progressTimer.purge();
            this.progressTimer = null;
        }

        // A RuntimeException from MediaRecorder.stop marks the take as failed, so the finish
        // listener is not called.
        if (mediaRecorder != null && !failed && outputFile != null)
        {
            try
            {
                mediaRecorder.stop();
            }
            catch (RuntimeException ex)
            {
                ex.printStackTrace();
                this.failed = true;
            }
            mediaRecorder.release();
            mediaRecorder = null;
            this.stopTime = System.currentTimeMillis();
            // Milliseconds since start; it is cast to int for the listener.
            duration = stopTime - startTime;
            if (!this.failed)
            {
                this.finishListener.onRecordFinished(this.filePath, (int) duration);
            }
        }
        if (this.failed)
        {
            if (this.failListener != null)
            {
                this.failListener.onRecordFailed();
            }

            // Cleared after reporting so that a repeated stop does not report the same failure
            // again.
            this.failed = false;
        }
    }
    
    public final void resetLimits()
    {
        // With warning at 0, every progress tick before the 179.9 s maximum reports state 1, and
        // state 2 can no longer occur.
        maxSeconds=179.9f;
        warnSeconds=0.0f;
        minSeconds=0.0f;
    }
	@Override
	public final void onError(MediaRecorder recoder, int errorCode, int errorType) {
		// Handles a MediaRecorder error by running the normal stop path.
		stop();
	}
}
