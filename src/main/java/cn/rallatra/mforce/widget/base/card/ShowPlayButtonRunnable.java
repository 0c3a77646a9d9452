/*
 * Posted UI task that puts a media cell into its loading state: the loading bar is shown, the
 * length text is hidden and the icon is replaced with a placeholder image.
 */
package cn.rallatra.mforce.widget.base.card;

import android.view.View;

import cn.rallatra.mforce.widget.base.grid.EditGridViewHolder;
import cn.soldalix.mforce.R;

final class ShowPlayButtonRunnable implements Runnable {
    final MediaCardAdapter outer;
    final EditGridViewHolder holder;

    ShowPlayButtonRunnable(MediaCardAdapter outer, EditGridViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.lengthText.setVisibility(View.GONE);
        holder.icon.setImageResource(R.drawable.btn_margin);
    }
}
