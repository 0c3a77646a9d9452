/*
 * Wraps a single lazily created MediaPlayer that plays local files asynchronously. play checks
 * that the file exists, reuses or creates the player, sets the data source and calls prepareAsync;
 * onPrepared then starts playback unless paused is set. stop resets the player without releasing
 * it, while destroy releases it and drops the outside listeners. Completion and error events are
 * forwarded to the listeners set by the owner. A server-died error releases the player, so the
 * next play builds a new one.
 */
package cn.rallatra.mforce.widget.common.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;

public final class ImageCache implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private Context appContext;

    private MediaPlayer player;

    /**
     * Set when prepareAsync finishes; cleared by every new play and by each reset.
     */
    private boolean prepared;

    /**
     * Checked in onPrepared; when it is true, preparation finishes without starting playback. Each
     * new play clears it.
     */
    private boolean paused;

    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;

    public ImageCache(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns true once preparation has been requested. If setDataSource or prepareAsync throws,
     * the failure is logged and false is returned; failures that happen later during preparation
     * arrive through onError instead.
     */
    private boolean playUri(Uri uri) {
        boolean result = true;
        prepared = false;
        paused = false;
        if (player == null) {
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            this.player = player;
        } else {
            // reset returns an existing player to its idle state, the only state in which
            // setDataSource is accepted.
            player.reset();
        }
        try {
            player.setDataSource(appContext, uri);
            player.prepareAsync();
        } catch (Exception e) {
            AppLogger.logError("MusicPlayer", "play error, uri: " + uri, e);
            result = false;
        }
        return result;
    }

    private boolean resetPlayer() {
        boolean result = false;
        if (player != null) {
            prepared = false;
            player.reset();
            result = true;
        }
        return result;
    }

    /**
     * Resets before releasing. The listeners are then cleared and the field nulled, so later calls
     * see no player and playUri creates a new one.
     */
    private void releasePlayer() {
        resetPlayer();
        if (player != null) {
            player.release();
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnPreparedListener(null);
            player = null;
        }
    }

    public final void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public final void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final boolean stop() {
        return resetPlayer();
    }

    /**
     * If the file check fails, false is returned and the player is left untouched.
     */
    public final boolean play(String uri) {
        return FileUtil.fileExists(uri) ? playUri(Uri.fromFile(new File(uri))) : false;
    }

    public final void destroy() {
        releasePlayer();
        completionListener = null;
        errorListener = null;
        preparedListener = null;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        OnCompletionListener completionListener = this.completionListener;
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        AppLogger.logErrorMessage("MusicPlayer", "onError(" + mp + "," + what + "," + extra + ")");
        // A dead media server makes this player unusable, so it is released and the next playUri
        // creates a fresh one.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            releasePlayer();
        }
        OnErrorListener errorListener = this.errorListener;
        // With no error listener set, the error is still reported as handled.
        return errorListener != null ? errorListener.onError(mp, what, extra) : true;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Playback is skipped when the player field has already been cleared by releasePlayer.
        if (player != null) {
            prepared = true;
            if (!paused) {
                player.start();
            }
        }
        OnPreparedListener preparedListener = this.preparedListener;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

}
