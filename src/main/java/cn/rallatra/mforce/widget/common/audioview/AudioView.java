/*
 * Image view that shows playback state for AvatarLoader: startAnimation shows the playing icon and
 * stopAnimation the paused icon. Both work by swapping a static drawable resource.
 */
package cn.rallatra.mforce.widget.common.audioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.widget.common.audioplayer.AnimationPlayable;
import cn.soldalix.mforce.R;

public class AudioView extends ImageView implements AnimationPlayable {

    public AudioView(Context context) {
        super(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calls the super method directly, so any override of setImageResource in a subclass is
     * bypassed.
     */
    @Override
    public final void stopAnimation() {
        super.setImageResource(R.drawable.ic_audio_paused);
    }

    @Override
    public final void startAnimation() {
        super.setImageResource(R.drawable.ic_audio_playing);
    }

}
