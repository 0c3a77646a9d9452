/*
 * Receives intents and, while the banner view is not visible, posts a BannerUpdateTask to that
 * view. The refresh then runs later on the view's UI thread.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.IntentHandler;

final class BannerUpdateReceiver extends IntentHandler {
    final BannerView banner;

    BannerUpdateReceiver(BannerView bannerView) {
        super();
        this.banner = bannerView;
    }

    @Override
    protected final void handleIntent(Intent intent) {
        String str = intent.getAction();
        if ("cn.soldalix.mforce.action.BANNER_UPDATED".equals(str))
            ;
        if (this.banner.getVisibility() != View.VISIBLE)
            this.banner.post(new BannerUpdateTask(this));
    }
}
