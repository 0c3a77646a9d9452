/*
 * Subclass of MessageHolder that holds the views of one voice message item: status icon, send
 * progress bar, time text, voice bubble, container frame and avatar.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.widget.common.bubble.VoiceBubbleView;

final class VoiceMessageViewHolder extends MessageHolder {

    ImageView statusIcon;

    ProgressBar sendProgress;

    TextView timeText;

    VoiceBubbleView bubble;

    FrameLayout container;

    ImageView avatar;
}
