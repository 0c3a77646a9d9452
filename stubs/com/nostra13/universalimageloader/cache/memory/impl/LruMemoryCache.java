// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the LRU memory cache bounded by the bytes of the bitmaps it holds.
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class LruMemoryCache {

	private final LruCache<String, Bitmap> cache;

	public LruMemoryCache(int maxSizeBytes) {
		cache = new LruCache<String, Bitmap>(maxSizeBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap value) {
		cache.put(key, value);
	}

	public void remove(String key) {
		cache.remove(key);
	}

	public List<String> keys() {
		return new ArrayList<String>(cache.snapshot().keySet());
	}
}
