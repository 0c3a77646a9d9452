// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers.
// The loader calls the real names; each is a default that hands on to the one-letter name some
// implementers override (a(String,View) started, a(..,Bitmap) complete, a(..,FailReason) failed,
// b(String,View) cancelled), which does nothing by default.
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * In the library all four methods are abstract.
 */
public interface ImageLoadingListener {

	default void onLoadingStarted(String imageUri, View view) {
		a(imageUri, view);
	}

	default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		a(imageUri, view, failReason);
	}

	default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		a(imageUri, view, loadedImage);
	}

	default void onLoadingCancelled(String imageUri, View view) {
		b(imageUri, view);
	}

	default void a(String imageUri, View view) {
	}

	default void a(String imageUri, View view, FailReason failReason) {
	}

	default void a(String imageUri, View view, Bitmap loadedImage) {
	}

	default void b(String imageUri, View view) {
	}
}
