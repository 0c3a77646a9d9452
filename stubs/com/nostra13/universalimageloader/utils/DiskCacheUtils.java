// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): disk cache helpers.
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class DiskCacheUtils {

	private DiskCacheUtils() {
	}

	/** The cached file of an image URI, or null when the cache holds none. */
	public static File findInCache(String imageUri, DiskCache diskCache) {
		if (diskCache == null || imageUri == null) {
			return null;
		}
		File file = diskCache.get(imageUri);
		return file != null && file.exists() ? file : null;
	}
}
