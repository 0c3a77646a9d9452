/*
 * Wraps a BannerView so that its updateBanner call can be posted or scheduled as a Runnable.
 */
package cn.rallatra.mforce.ui.view;

final class BannerRefreshRunnable implements Runnable {

    BannerRefreshRunnable(BannerView bannerView) {
        this.banner = bannerView;
    }

    final BannerView banner;

    @Override
    public final void run()
    {
        this.banner.updateBanner();
    }
}
