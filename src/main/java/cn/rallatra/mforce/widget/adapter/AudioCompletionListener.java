package cn.rallatra.mforce.widget.adapter;

import android.media.MediaPlayer;

/**
 * Called by MediaPlayer when playback ends. It resets the owning fragment's play state.
 */
final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ReplyListFragment2 owner;

    private AudioCompletionListener(ReplyListFragment2 chatFragment) {
        owner = chatFragment;
    }

    /**
     * Package-level entry to the private constructor; the byte value is unused.
     */
    AudioCompletionListener(ReplyListFragment2 chatFragment, byte b) {
        this(chatFragment);
    }

    @Override
    public final void onCompletion(MediaPlayer mediaplayer) {
        // The lock is this listener instance, so it only serializes completions delivered to this
        // same listener.
        synchronized (this) {
            owner.resetPlayState();
        }
    }
}
