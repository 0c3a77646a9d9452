// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): disk cache helpers (one-letter name a).
package com.nostra13.universalimageloader.b;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class a {

	private a() {
	}

	/** The cached file of an image URI, or null when the cache holds none. */
	public static File a(String imageUri, DiskCache diskCache) {
		if (diskCache == null || imageUri == null) {
			return null;
		}
		File file = diskCache.get(imageUri);
		return file != null && file.exists() ? file : null;
	}
}
