/*
 * Press-and-hold record button. On touch down it creates and starts an AudioRecorder and shows a
 * centred popup with a volume bar. Dragging above the button marks the take for cancelling, and
 * lifting or cancelling the gesture stops it through resetState. The recorder calls back on timer
 * threads, and those callbacks post to RecorderHandler for the UI work. The finish callback either
 * deletes the file, when the take was cancelled or too short, or passes it to the message
 * listener.
 */
package cn.rallatra.mforce.widget.common.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.widget.common.popupmenu.PopupMenu;
import cn.soldalix.mforce.R;

public class RecorderView extends Button implements View.OnTouchListener, VolumeListener, RecordFinishListener,
                        RecordFailListener, RecordProgressListener
{
    public RecorderView(Context context)
    {
        super(context);
    }
    
    /**
     * Only this constructor builds the popup, volume bar and vibrator, and onTouch and resetState
     * rely on all three.
     */
    public RecorderView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        
        hostContext = context;
        
        popupView = ((LayoutInflater)hostContext.getSystemService(
                        "layout_inflater")).inflate(R.layout.popup_recorder_show, null);
        volumeBar = (RecorderProgressBar)popupView.findViewById(R.id.progress_recorder_show);
        
        popupLayout = (LinearLayout)popupView.findViewById(R.id.relative_pup);
        
        // The inflated view becomes the popup content, with this button as its anchor.
        popupMenu = new PopupMenu(hostContext, popupView, this);
        setText(R.string.press_start);
        vibrator = (Vibrator)hostContext.getSystemService(
                        "vibrator");
    }
    
    LinearLayout popupLayout;
    
    Context hostContext;
    private View popupView;
    Toast toast;
    /**
     * Last progress status from AudioRecorder, where 2 means too short. startRecording resets it
     * to 2, so a take that ends before the first tick at one second counts as too short.
     */
    private int recordState = 2;
    
    public RecorderView(Context context, AttributeSet attributes, int style)
    {
        super(context, attributes, style);
    }
    
    private Vibrator vibrator;

    /**
     * Set while the finger is above the button or after the gesture is cancelled; onRecordFinished
     * then deletes the file.
     */
    private boolean cancelPending;
    private AudioRecorder recorder;

    private RecordStateListener stateListener;
    private RecordMessageListener messageListener;
    
    RecorderProgressBar volumeBar;
    Handler             handler      =new RecorderHandler(this);
    PopupMenu           popupMenu;
    boolean             countingDown;
    
    /**
     * Runs on touch up or cancel and on timeout, and stateListener must already be set. The popup
     * is dismissed first, then recorder.stop calls onRecordFinished or onRecordFailed before this
     * method returns.
     */
    final void resetState()
    {
        this.stateListener.onReset();
        super.setBackgroundResource(R.drawable.btn_im_voice);
        setText(R.string.press_start);
        popupMenu.dismiss();
        recorder.stop();
        countingDown = false;
    }
    
    /**
     * Called from the recorder's thread, so the dialog work is posted as message 4.
     */
    public final void onRecordFailed()
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(4);
        }
    }
    
    public final void onVolumeChanged(int level)
    {
        if (volumeBar !=null)
        {
            volumeBar.setVolumeLevel(level);
        }
    }
    
    /**
     * Status 0 schedules a reset half a second later and status 1 posts a countdown tick; statuses
     * -1 and 2 only update recordState.
     */
    public final void onProgress(long duration, int remaining, int state)
    {
        recordState =state;
        //录音时间已到，停止录音
        if (recordState == 0)
        {
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessageDelayed(message, 500);
        }
        else if (recordState == 1)
        {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.obj = remaining;
            handler.sendMessage(message);
        }
    }
    
    public final void setMessageListener(RecordMessageListener listener)
    {
        this.messageListener =listener;
    }
    
    public final void setStateListener(RecordStateListener listener)
    {
        this.stateListener =listener;
    }
    
    public final void onRecordFinished(String fileName, int duration)
    {
        //录音已取消，删除文件
        if (cancelPending)
        {
            FileUtil.deleteFile(fileName);
            return;
        }
        //录音时间过短处理
        if (recordState ==2)
        {
            volumeBar.setVisibility(View.GONE);
            popupLayout.setBackgroundResource(R.drawable.time_is_too_short);
            popupMenu.showAtPosition(Gravity.CENTER);
            
            Message msg =handler.obtainMessage();
            msg.what    =1;
            handler.sendMessageDelayed(msg, 1000);
            
            FileUtil.deleteFile(fileName);
        }
        else
        {
            // Kept takes go to the message listener, which must already be set.
            messageListener.onRecordMessage(fileName, duration);
        }
        
    }
    
    public final void registerTouchListener()
    {
        super.setOnTouchListener(this);
    }
    
    public final void startRecording()
    {
        popupLayout.setBackgroundResource(R.drawable.bg_im_sound9);
        recordState = 2;
        // Every press makes a new AudioRecorder, and so a new file name.
        recorder =new AudioRecorder(this, this);
    }
    
    public final void vibrate()
    {
        vibrator.vibrate(100L);
    }
    
    public boolean onTouch(View view, MotionEvent event)
    {
        // A y below 0 means the finger has moved above the button's top edge; this check runs for
        // every event before the action switch.
        if (event.getY() < 0f)
        {
            popupLayout.setBackgroundResource(R.drawable.bg_im_sound10);
            volumeBar.setVisibility(View.GONE);
            cancelPending = true;
        }
        else
        {
            popupLayout.setBackgroundResource(R.drawable.bg_im_sound9);
            volumeBar.setVisibility(View.VISIBLE);
            cancelPending =false;
        }
        
        
        switch (event.getAction())
        {
            // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; other actions only update
            // the cancel state.
            case MotionEvent.ACTION_DOWN:
                this.startRecording();
                this.stateListener.onReset();
                this.setBackgroundResource(R.drawable.btn_im_voicepress);
                this.setText(R.string.release_stop);
                
                recorder.setProgressListener(this);
                recorder.setFailListener(this);
                recorder.start();
                popupMenu.showAtPosition(Gravity.CENTER);
                break;
                
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the recording instead of sending it.
                cancelPending = true;
            case MotionEvent.ACTION_UP:
                volumeBar.setVolumeLevel(0);
                this.resetState();
                break;
        }
        // Returning true consumes the whole gesture, so move and up events keep arriving.
        return true;
    }
}
