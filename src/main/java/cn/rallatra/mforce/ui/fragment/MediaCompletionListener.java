/*
 * Completion callback given to the fragment's audio player; when a clip ends it clears the
 * fragment's playing flag and key, so the next tap starts playback again.
 */
package cn.rallatra.mforce.ui.fragment;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    final MessageInputFragment fragment;

    MediaCompletionListener(MessageInputFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 媒体播放动作完成时调用，重置播放状态和ID参数。
     *
     * @param mediaPlayer 媒体播放实例
     */
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        synchronized (this) {
            fragment.resetPlaying();
        }
    }
}
