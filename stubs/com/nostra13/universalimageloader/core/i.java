// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): ImageLoaderConfiguration.Builder under its one-letter name i.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class i {

	final Context context;
	LruMemoryCache memoryCache;
	int threadPoolSize;
	boolean denyCacheImageMultipleSizesInMemory;
	ImageDownloader downloader;
	DisplayImageOptions defaultDisplayImageOptions;
	DiskCache diskCache;

	public i(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** memoryCache */
	public i a(LruMemoryCache memoryCache) {
		this.memoryCache = memoryCache;
		return this;
	}

	/** threadPoolSize */
	public i a(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
		return this;
	}

	/** denyCacheImageMultipleSizesInMemory: a new size of an image replaces the old one in memory. */
	public i a() {
		denyCacheImageMultipleSizesInMemory = true;
		return this;
	}

	/** imageDownloader */
	public i a(ImageDownloader downloader) {
		this.downloader = downloader;
		return this;
	}

	/** defaultDisplayImageOptions */
	public i a(DisplayImageOptions options) {
		this.defaultDisplayImageOptions = options;
		return this;
	}

	/** diskCache */
	public i a(DiskCache diskCache) {
		this.diskCache = diskCache;
		return this;
	}

	/** build */
	public ImageLoaderConfiguration b() {
		return new ImageLoaderConfiguration(this);
	}
}
