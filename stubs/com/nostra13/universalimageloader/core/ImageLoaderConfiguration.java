// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the settings an ImageLoader is started with, made by the builder i.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public final class ImageLoaderConfiguration {

	final Context context;
	final LruMemoryCache memoryCache;
	final int threadPoolSize;
	final boolean denyCacheImageMultipleSizesInMemory;
	final ImageDownloader downloader;
	final DisplayImageOptions defaultDisplayImageOptions;
	final DiskCache diskCache;

	ImageLoaderConfiguration(i builder) {
		context = builder.context;
		memoryCache = builder.memoryCache != null ? builder.memoryCache
				: new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
		threadPoolSize = builder.threadPoolSize > 0 ? builder.threadPoolSize : 3;
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
		downloader = builder.downloader;
		defaultDisplayImageOptions = builder.defaultDisplayImageOptions != null
				? builder.defaultDisplayImageOptions : new DisplayImageOptions.Builder().f();
		diskCache = builder.diskCache;
	}
}
