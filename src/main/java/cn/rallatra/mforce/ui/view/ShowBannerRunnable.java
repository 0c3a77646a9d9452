/*
 * Runnable that refreshes its BannerView through updateBanner.
 */
package cn.rallatra.mforce.ui.view;

final class ShowBannerRunnable implements Runnable {
    final BannerView banner;

    ShowBannerRunnable(BannerView b) {
        banner = b;
    }

    @Override
    public final void run() {
        banner.updateBanner();
    }
}
