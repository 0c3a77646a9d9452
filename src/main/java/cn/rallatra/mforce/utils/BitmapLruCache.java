/*
 * LruCache for BitmapCache that measures entries in bytes and passes every removed bitmap, whether
 * evicted, removed or replaced, to the shared soft-reference map.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapCache bitmapCache;

    BitmapLruCache(BitmapCache bitmapCache2, int maxSize) {
        super(maxSize);
        this.bitmapCache = bitmapCache2;
    }

    @Override
    protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        synchronized (BitmapCache.softCache) {
            BitmapCache.softCache.put(key, new SoftReference<>(oldValue));
        }
    }

    @Override
    protected final int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows, e.g. 400 row bytes * 50 rows = 20000.
        return value.getRowBytes() * value.getHeight();
    }
}
