/*
 * Pre-draw listener that starts the VoiceAnimator's current AnimationDrawable just before the view
 * draws; returning true lets drawing go ahead.
 */
package cn.rallatra.mforce.widget.common.bubble;

import android.view.ViewTreeObserver;

final class AnimationStarter implements ViewTreeObserver.OnPreDrawListener {

    final VoiceAnimator animator;

    AnimationStarter(VoiceAnimator animator) {
        this.animator = animator;
    }

    @Override
    public final boolean onPreDraw() {
        animator.animation.start();
        return true;
    }

}
