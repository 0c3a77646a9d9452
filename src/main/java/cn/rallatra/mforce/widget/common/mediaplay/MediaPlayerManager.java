/*
 * Wraps one process-wide MediaPlayer behind the PlayerControl interface and receives every
 * callback of that player itself. PlayControll obtains the singleton, hands it a Handler through
 * setHandler, then routes play-button clicks to togglePlay and finished seek-bar drags to seek. A
 * single int state field, written by togglePlay and the player callbacks, decides which player
 * calls are made. togglePlay reports back only as Handler messages: what 2 with the formatted
 * duration when starting, then 11 or 12. setHandler must therefore run before the first toggle.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public final class MediaPlayerManager implements android.media.MediaPlayer.OnBufferingUpdateListener,
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnInfoListener,
        android.media.MediaPlayer.OnPreparedListener,
        android.media.MediaPlayer.OnSeekCompleteListener,
        android.media.MediaPlayer.OnVideoSizeChangedListener,
        PlayerControl {

    public static boolean enabled = false;


    /**
     * Created lazily by getInstance, under that method's class-level lock.
     */
    private static MediaPlayerManager instance;

    /**
     * togglePlay calls notify on this monitor after playback starts, which wakes one thread
     * waiting on it.
     */
    private Object lock;
    private PlaybackListener listener;
    /**
     * Receives the UI messages from togglePlay, which sends to it without a null check, so
     * setHandler must be called before any toggle.
     */
    private Handler progressHandler;

    /**
     * Shown while paused and hidden while playing; both uses check it for null first.
     */
    private ImageView controlView;

    private boolean seeking;
    private MediaPlayer mediaPlayer;
    // playback state: 1 initial, 4 started, 5 paused, 7 completed, 9 after an error, 10 prepared
    private int state;

    private MediaPlayerManager(){
        lock = new Object();
        seeking = false;
        // The player and all its listeners are set up once, so every callback below arrives on
        // this single instance.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        state = 1;
        notifyListener();
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two players.
     */
    public static synchronized MediaPlayerManager getInstance(){
        if(instance == null){
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    private void notifyListener(){
        if(listener != null){
            PlaybackListener playbackListener = this.listener;
            int currentState = this.state;
        }
    }

    /**
     * Returns 0 if the player throws. Seek then targets 0 ms, and the duration text becomes
     * "00:00".
     */
    private int getDuration() {
        int duration = 0;
        try {
            duration = this.mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;

    }

    /**
     * After an error (state 9) the player is not queried, and the result counts as not playing.
     */
    private boolean isPlayingState(){
        boolean playing = false;
        if(this.state != 9){
            playing = this.mediaPlayer.isPlaying();
        }
        return playing;
    }

    public final void setHandler(Handler handler) {
        this.progressHandler = handler;
    }
    @Override
    public final void seek(SeekBar seekBar) {
        int mMax = seekBar.getMax();
        int progress = seekBar.getProgress();
        int duration = getDuration();
        // Maps the bar's progress linearly onto the duration. With max 100, progress 25 and a
        // 200000 ms clip, position = 25*200000/100 = 50000 ms. The product is taken in int first,
        // so progress*duration must fit in an int, and a max of 0 throws ArithmeticException.
        final  int position = progress * duration / mMax;

        // Seeks only in the prepared, paused, started or completed states; in any other state the
        // drag is ignored.
        if(this.state == 10
                || this.state == 5
                || this.state == 4
                || this.state == 7) {

            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public final void togglePlay() {
        // Sent at the end: what 11 after pausing, 12 after starting. PlayControllHandler swaps the
        // button icon on these.
        Message message = new Message();
        if(isPlayingState()){
            if (controlView != null) {
                controlView.setVisibility(View.VISIBLE);
            }
            this.mediaPlayer.pause();
            state = 5;
            message.what = 11;
        } else {
            if (controlView != null) {
                controlView.setVisibility(View.GONE);
            }
            int currentPosition = 0;
            // The position is read only in these states. From the initial, completed or error
            // states it stays 0, so playback first moves to 1 ms.
            if(this.state == 5 ||
                    this.state == 4
                    || this.state == 10){
                currentPosition = this.mediaPlayer.getCurrentPosition();
            }
            if (currentPosition <= 0) {
                this.mediaPlayer.seekTo(1);
            }
            this.mediaPlayer.start();
            this.state = 4;

            message.what = 12;
            // send the total duration as mm:ss
            Message msg2 = new Message();
            msg2.what = 2;
            // getData creates the message's Bundle if it has none, so the string put here travels
            // with msg2.
            Bundle bundle = msg2.getData();
            final int duration = getDuration();
            StringBuilder sb = new StringBuilder();
            // Zero-padded minutes and seconds. 125000 ms gives mm = 2 and ss = 125 % 60 = 5, so
            // "02:05". Minutes are not folded into hours, so 6000000 ms gives "100:00".
            int mm = duration / 60000;
            int ss = duration / 1000 % 60;
            if (mm < 10) {
                sb.append("0");
            }
            sb.append(mm).append(":");

            if (ss < 10) {
                sb.append("0");
            }
            sb.append(ss);
            final String dTime = sb.toString();
            bundle.putString("tvDTime", dTime);
            // Queued before the 11/12 message, so the total time is shown before the icon changes.
            progressHandler.sendMessage(msg2);
        }

        progressHandler.sendMessage(message);

        try {
            // Playing is checked again under the lock, and one waiter is woken only if playback
            // really started.
            synchronized (lock) {
                if (isPlayingState()) {
                    lock.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyListener();
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer player, int percent) {
        PlaybackListener playbackListener = this.listener;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // In the completed state togglePlay does not read the position, so a restart goes to 1 ms
        // and starts from there.
        this.state = 7;
        notifyListener();
        PlaybackListener playbackListener = this.listener;

    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        String errorMessage = "MediaPlayer << onError:" + what;

        PlaybackListener playbackListener = this.listener;
        this.state = 9;
        notifyListener();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer player, int what, int extra) {
        PlaybackListener playbackListener = this.listener;
        // Returning true tells the player that the info event was handled.
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // Once prepared, seek is allowed and togglePlay reads the current position.
        this.state = 10;
        notifyListener();
    }

    @Override
    public final void onSeekComplete(MediaPlayer player) {
        PlaybackListener playbackListener = this.listener;
        int mediaplay_position = player.getCurrentPosition();

    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Also sets state 10, so a size report after starting replaces 4 or 5. togglePlay still
        // chooses between play and pause by asking the player.
        this.state = 10;
        PlaybackListener playbackListener = this.listener;
    }
}
