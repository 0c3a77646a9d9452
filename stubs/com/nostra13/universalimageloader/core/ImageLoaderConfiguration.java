// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the settings an ImageLoader is started with, made by its Builder
// (whose no-arg a() keeps its one-letter name: the app's use does not show which setting it is).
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

	ImageLoaderConfiguration(Builder builder) {
		context = builder.context;
		memoryCache = builder.memoryCache != null ? builder.memoryCache
				: new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
		threadPoolSize = builder.threadPoolSize > 0 ? builder.threadPoolSize : 3;
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
		downloader = builder.downloader;
		defaultDisplayImageOptions = builder.defaultDisplayImageOptions != null
				? builder.defaultDisplayImageOptions : new DisplayImageOptions.Builder().build();
		diskCache = builder.diskCache;
	}

	public static class Builder {

		final Context context;
		LruMemoryCache memoryCache;
		int threadPoolSize;
		boolean denyCacheImageMultipleSizesInMemory;
		ImageDownloader downloader;
		DisplayImageOptions defaultDisplayImageOptions;
		DiskCache diskCache;

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Builder memoryCache(LruMemoryCache memoryCache) {
			this.memoryCache = memoryCache;
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		/** denyCacheImageMultipleSizesInMemory: a new size of an image replaces the old one in memory. */
		public Builder a() {
			denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		public Builder imageDownloader(ImageDownloader downloader) {
			this.downloader = downloader;
			return this;
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
			this.defaultDisplayImageOptions = options;
			return this;
		}

		public Builder diskCache(DiskCache diskCache) {
			this.diskCache = diskCache;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
