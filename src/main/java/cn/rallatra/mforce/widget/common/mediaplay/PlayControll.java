/*
 * Inflated control bar that binds its play button, full-screen button and seek bar once inflation
 * finishes, then connects them to the MediaPlayerManager singleton. Play-button clicks call
 * togglePlay, and releasing the seek bar calls seek. Its own PlayControllHandler, returned by
 * getHandler, is given to the manager, so manager messages update the time texts, the seek bar and
 * the button icon. The tracking flag tells that handler to leave the bar alone while the user
 * drags it.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class PlayControll extends LinearLayout implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View controlView;

    /**
     * Package-private, like the other widgets below, so PlayControllHandler can write to them
     * directly.
     */
    TextView currentTimeText;
    TextView totalTimeText;
    SeekBar seekBar;
    ImageButton playButton;
    private ImageButton fullScreenButton;

    private PlayerControl playerControl;
    private FullScreenListener fullScreenListener;

    /**
     * True between touch start and stop. Progress messages (what 3) are ignored during that time
     * so they do not fight the drag.
     */
    boolean tracking = false;
    private Handler handler;

    public PlayControll(Context context) {
        super(context);
        // The no-argument Handler binds to the constructing thread's looper; that must be the UI
        // thread for the handler to touch these views.
        handler = new PlayControllHandler(this);
    }

    public PlayControll(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new PlayControllHandler(this);
    }

    @Override
    public Handler getHandler(){
        return handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.media_play_btn:
                playerControl.togglePlay();
                break;
            case R.id.full_screen_btn:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        controlView = findViewById(R.id.widget_media_control);

        currentTimeText = (TextView) findViewById(R.id.current_time_txt);
        totalTimeText = (TextView) findViewById(R.id.total_time_txt);
        seekBar = (SeekBar) findViewById(R.id.media_play_seek);
        playButton = (ImageButton) findViewById(R.id.media_play_btn);
        fullScreenButton = (ImageButton) findViewById(R.id.full_screen_btn);

        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Runs after the views are bound, so any later message finds every field set. The manager
        // is a singleton, so the last control inflated receives all of its messages.
        playerControl = MediaPlayerManager.getInstance();
        MediaPlayerManager.getInstance().setHandler(getHandler());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Tracking is cleared before seeking, so progress updates resume; the seek uses the bar's
        // final position.
        tracking = false;
        playerControl.seek(seekBar);
    }
}
