/*
 * Swaps a view's background between a static voice frame and a looping frame animation, chosen by
 * side. start installs the animated drawable and registers an AnimationStarter, which starts it on
 * the next pre-draw through the package-visible animation field. stop restores the static frame
 * and halts the animation if it is running. The animator remembers the last view and side given to
 * start, and stop acts on that view.
 */
package cn.rallatra.mforce.widget.common.bubble;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import cn.soldalix.mforce.R;

public final class VoiceAnimator {
    private Context context;
    private final String tag = "VoiceAnimation";
    private int side = 0;
    private MusicPlayerImageView imageView;
    /**
     * Read by AnimationStarter; null until start has run.
     */
    AnimationDrawable animation;

    public VoiceAnimator(Context context) {
        this.context = context;
    }

    /**
     * 停止播放动画
     */
    public final void stop() {
        if (imageView != null) {
            if (side == 0) {
                imageView.setBackgroundResource(R.drawable.voice_white_3);
            }
            else {
                imageView.setBackgroundResource(R.drawable.voice_3);
            }
        }
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * 启动播放动画
     * @param imageView
     * @param side 0 左，1右
     */
    public final void start(MusicPlayerImageView imageView, int side) {
        this.side = side;
        if (this.imageView != null) {
            this.imageView = null;
        }
        this.imageView = imageView;

        // Stops any previous run before the background drawable is replaced.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        if (this.side == 0) {
            this.imageView.setBackgroundResource(R.drawable.chatitemvoice_animation_left);
        }
        else {
            this.imageView.setBackgroundResource(R.drawable.chatitemvoice_animation_right);
        }
        // The cast assumes both animation resources inflate to an AnimationDrawable; getBackground
        // returns the drawable just set.
        animation = (AnimationDrawable) this.imageView.getBackground();
        animation.setOneShot(false);
        // Starting is deferred to the pre-draw callback instead of being done here.
        this.imageView.getViewTreeObserver().addOnPreDrawListener(new AnimationStarter(this));
    }
}
