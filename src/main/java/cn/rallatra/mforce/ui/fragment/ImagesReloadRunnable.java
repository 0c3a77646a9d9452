/*
 * Runnable that only calls hideTitleBar on the ViewImagesFragment it was built with, each time it
 * runs.
 */
package cn.rallatra.mforce.ui.fragment;

final class ImagesReloadRunnable implements Runnable {
    final ViewImagesFragment fragment;
    
    ImagesReloadRunnable(ViewImagesFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        fragment.hideTitleBar();
    }
}
