// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers.
// Each callback is a default that does nothing, so implementers override only those they use.
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

	default void onLoadingStarted(String imageUri, View view) {
	}

	default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	default void onLoadingCancelled(String imageUri, View view) {
	}
}
