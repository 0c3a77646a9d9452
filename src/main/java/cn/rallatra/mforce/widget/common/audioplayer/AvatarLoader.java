/*
 * Plays audio files through an ImageCache player and keeps one AnimationPlayable in step with it.
 * play first clears any previous state, then starts the player; on success it records the source
 * and starts the callback's animation. Completion, errors, stop and release all go through
 * clearState, which stops the animation and forgets the source. The constructor registers a
 * CallStateListener, so any non-idle call state stops playback. release unregisters that listener
 * and destroys the player.
 */
package cn.rallatra.mforce.widget.common.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class AvatarLoader implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Context appContext;

    private CallStateListener phoneListener;

    private ImageCache player;

    private AudioSource currentSource;

    private AnimationPlayable callback;

    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Registers itself as the player's completion and error listener, replacing any listeners
     * already set on that player.
     */
    public AvatarLoader(Context context, ImageCache player) {
        this.appContext = context.getApplicationContext();
        this.player = player;
        player.setCompletionListener(this);
        player.setErrorListener(this);
        phoneListener = new CallStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public AvatarLoader(Context context, ImageCache player, MediaPlayer.OnCompletionListener completionListener) {
        this(context, player);
        this.completionListener = completionListener;
    }

    /**
     * Because every play starts here, the previous view is switched back to its stopped state
     * before a new one starts.
     */
    private void clearState() {
        currentSource = null;
        if (callback != null) {
            callback.stopAnimation();
            callback = null;
        }
    }

    public final boolean stop() {
        boolean result = player.stop();
        clearState();
        return result;
    }

    /**
     * The previous callback is stopped even when the new play fails; in that case currentSource
     * stays null and false is returned. True means only that the file exists and preparation was
     * requested.
     */
    public final boolean play(AudioSource source, AnimationPlayable callback) {
        clearState();
        boolean result = false;
        if (player.play(source.getPath())) {
            currentSource = source;
            this.callback = callback;
            if (callback != null) {
                callback.startAnimation();
            }
            result = true;
        }
        return result;
    }

    public final boolean play(String uri, AnimationPlayable callback) {
        return play(new AudioSource(uri), callback);
    }

    public final AudioSource getCurrentSource() {
        return currentSource;
    }

    /**
     * Unregisters the same listener object with LISTEN_NONE; otherwise the telephony service would
     * keep calling stop on this instance.
     */
    public final void release() {
        if (phoneListener != null) {
            final TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        completionListener = null;
        clearState();
        player.destroy();
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // The outside listener runs after state is cleared, so at that point it sees
        // getCurrentSource() as null.
        clearState();
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        clearState();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

}
