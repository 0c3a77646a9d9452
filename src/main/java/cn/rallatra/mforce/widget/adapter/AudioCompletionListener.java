/*
 * Tells the owning reply list fragment to reset its play state when a MediaPlayer finishes,
 * holding this listener's lock during the call so completions on the same listener run one at a
 * time.
 */
package cn.rallatra.mforce.widget.adapter;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ReplyListFragment2 owner;

    AudioCompletionListener(ReplyListFragment2 chatFragment) {
        owner = chatFragment;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaplayer) {
        synchronized (this) {
            owner.resetPlayState();
        }
    }
}
