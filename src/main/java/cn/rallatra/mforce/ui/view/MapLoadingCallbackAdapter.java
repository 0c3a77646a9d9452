/*
 * Bridges image-loader events to a MapLoadingCallback: start, completion and failure each call the
 * matching callback method.
 */
package cn.rallatra.mforce.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class MapLoadingCallbackAdapter implements ImageLoadingListener {

    private MapLoadingCallback callback;

    /**
     * The callback is invoked without null checks, so it must not be null.
     */
    public MapLoadingCallbackAdapter(MapLoadingCallback callback) {
        this.callback = callback;
    }

    /**
     * A cancelled load calls nothing, so the callback sees neither completion nor failure.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        this.callback.onStarted();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.callback.onCompleted();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        this.callback.onFailed();
    }

}
