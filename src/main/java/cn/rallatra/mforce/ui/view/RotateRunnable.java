/*
 * Runnable that refreshes its BannerView through updateBanner.
 */
package cn.rallatra.mforce.ui.view;

final class RotateRunnable implements Runnable {
    final BannerView banner;

    RotateRunnable(BannerView b) {
        banner = b;
    }

    @Override
    public final void run() {
        banner.updateBanner();
    }
}
