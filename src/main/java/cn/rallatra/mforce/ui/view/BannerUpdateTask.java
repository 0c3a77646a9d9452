/*
 * Runs on the banner's UI thread and refreshes the banner only if it is still not visible.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;

final class BannerUpdateTask implements Runnable {

    BannerUpdateTask(BannerUpdateReceiver bannerUpdateReceiver) {
        this.receiver = bannerUpdateReceiver;

    }

    final BannerUpdateReceiver receiver;

    @Override
    public final void run()
    {
        // Visibility is checked again because it may have changed between posting the task and
        // running it.
        if (receiver.banner.getVisibility() != View.VISIBLE)
            receiver.banner.refresh();
    }
}
