/*
 * AvatarLoader starts this animation on a successful play and stops it whenever playback state
 * clears.
 */
package cn.rallatra.mforce.widget.common.audioplayer;

public interface AnimationPlayable {

    void startAnimation();

    void stopAnimation();

}
