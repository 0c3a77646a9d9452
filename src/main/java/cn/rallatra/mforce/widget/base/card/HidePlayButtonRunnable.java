/*
 * Posted UI task that hides a media cell's loading bar and shows its length text again;
 * MediaCardAdapter uses it for audio files not in the loading state.
 */
package cn.rallatra.mforce.widget.base.card;

import android.view.View;

import cn.rallatra.mforce.widget.base.grid.EditGridViewHolder;

final class HidePlayButtonRunnable implements Runnable {
    final MediaCardAdapter outer;
    final EditGridViewHolder holder;

    HidePlayButtonRunnable(MediaCardAdapter outer, EditGridViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.loadingBar.setVisibility(View.GONE);
        holder.lengthText.setVisibility(View.VISIBLE);
    }
}
