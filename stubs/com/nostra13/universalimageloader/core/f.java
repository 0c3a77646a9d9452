// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): ImageLoader under its one-letter name f, with the one-letter method names the app calls.
package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class f extends ImageLoader {

	public f() {
	}

	/** init */
	public void a(ImageLoaderConfiguration configuration) {
		init(configuration);
	}

	/** cancelDisplayTask */
	public void a(ImageView imageView) {
		cancelDisplayTask(imageView);
	}

	/** displayImage */
	public void a(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options);
	}

	/** displayImage with a listener */
	public void a(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		displayImage(uri, imageView, options, listener);
	}

	/** getDiskCache */
	public DiskCache a() {
		return getDiskCache();
	}

	/** getDiscCache (the older name of getDiskCache) */
	public DiskCache b() {
		return getDiskCache();
	}
}
