/*
 * Keeps the audio view of an audio reply row for reuse.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.ReplyAudioView;

public final class ReplyAudioHolder {
    public ReplyAudioView audioView;
}
