/*
 * View holder for voice rows; it adds a time label, an unread mark and the voice bubble.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.widget.common.bubble.VoiceBubbleView;

final class VoiceItemHolder extends ListItemHolder {
    TextView time;
    ImageView unread;
    VoiceBubbleView bubble;
}
