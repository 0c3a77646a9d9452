/*
 * A LinearLayout that fills itself with a left or right voice bubble layout and exposes its
 * content row and voice image. inflateBubble must run before resetMargin, and before the getters
 * return views, because those fields are set only there.
 */
package cn.rallatra.mforce.widget.common.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.soldalix.mforce.R;

public class VoiceBubbleView extends LinearLayout {

    private LinearLayout content;
    private MusicPlayerImageView voiceImage;

    public VoiceBubbleView(Context context) {
        super(context);
    }

    public VoiceBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the content's layout params with new wrap-content ones with a zero left margin, so
     * any other params set earlier are dropped.
     */
    public final void resetMargin() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 0;
        content.setLayoutParams(lp);
    }

    /**
     * 泡泡渲染
     * @param side
     */
    public final void inflateBubble(int side) {
        // side 0 picks the left layout and any other value the right. Calling this again attaches
        // a second copy of the layout to this view.
        inflate(getContext(), side == 0 ? R.layout.chat_voice_bubble_left : R.layout.chat_voice_bubble_right, this);
        voiceImage = (MusicPlayerImageView)findViewById(R.id.image_chatvoice_chat_item_voice);
        voiceImage.setSide(side);
        content = (LinearLayout)findViewById(R.id.linear_chatcontent);
    }

    public final LinearLayout getContent() {
        return content;
    }

    public final MusicPlayerImageView getVoiceImage() {
        return voiceImage;
    }
}
