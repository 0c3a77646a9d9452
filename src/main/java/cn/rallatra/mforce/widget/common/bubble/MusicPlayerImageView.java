/*
 * An ImageView that plays and stops a looping voice animation through its own VoiceAnimator, to
 * meet the AnimationPlayable contract. setSide must be called before startAnimation so the
 * animator picks the left or right frames. stopAnimation stops the animator and then shows a
 * static frame chosen by the same side value.
 */
package cn.rallatra.mforce.widget.common.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.widget.common.audioplayer.AnimationPlayable;
import cn.soldalix.mforce.R;

public class MusicPlayerImageView extends ImageView implements AnimationPlayable {
    private Context context;
    private VoiceAnimator animator;
    /**
     * 0 selects the white static frame and the left animation; any other value selects the right
     * ones. It stays 0 until setSide is called.
     */
    private int side;

    public MusicPlayerImageView(Context context) {
        super(context);
        this.context = context;
        animator = new VoiceAnimator(this.context);
    }

    /**
     * Creates the animator, as the other constructors do. XML inflation uses this constructor.
     */
    public MusicPlayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        animator = new VoiceAnimator(this.context);
    }

    public MusicPlayerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        animator = new VoiceAnimator(this.context);
    }

    @Override
    public final void stopAnimation() {
        animator.stop();

        // The frame is set here as well as in VoiceAnimator.stop because stop only changes a view
        // once start has been given one, so this also covers a view that never animated.
        if (side == 0) {
            setBackgroundResource(R.drawable.voice_white_3);
        }
        else {
            setBackgroundResource(R.drawable.voice_3);
        }
    }

    public final void setSide(int side) {
        this.side = side;
    }

    @Override
    public final void startAnimation() {
        animator.start(this, side);
    }
}
