/*
 * Two-level bitmap cache keyed by string: an LruCache bounded by bitmap bytes holds strong
 * references, and each bitmap that leaves it is moved by BitmapLruCache into softCache, a 40-entry
 * map of soft references the garbage collector may clear. Lookups try memoryCache first, then
 * softCache. All static methods use the static caches, so a BitmapCache must be constructed first;
 * when both locks are held, memoryCache is taken before softCache.
 */
package cn.rallatra.mforce.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public final class BitmapCache {
    private static LruCache<String, Bitmap> memoryCache;
    static final LinkedHashMap<String, SoftReference<Bitmap>> softCache = new SoftReferenceMap();
    private Context context;
    private int cacheSize;

    public BitmapCache(Context context2) {
        this.context = context2;
        // an eighth of the app's memory class, in bytes
        this.cacheSize = (((ActivityManager) this.context.getSystemService("activity")).getMemoryClass() * 1048576) / 8;
        memoryCache = new BitmapLruCache(this, this.cacheSize);
    }

    public static Bitmap getBitmap(String url) {
        Bitmap bitmap;
        synchronized (memoryCache) {
            bitmap = memoryCache.get(url);
        }
        if (bitmap != null) {
            return bitmap;
        }
        synchronized (softCache) {
            SoftReference<Bitmap> softReference = softCache.get(url);
            if (softReference != null) {
                bitmap = softReference.get();
                if (bitmap != null) {
                    return bitmap;
                }
                softCache.remove(url);
            }
            return bitmap;
        }
    }

    public static void clearCache() {
        synchronized (memoryCache) {
            // evictAll pushes every entry into softCache through entryRemoved, so the soft map
            // must be cleared afterwards, not before.
            memoryCache.evictAll();
        }
        synchronized (softCache) {
            softCache.clear();
        }
    }

    public static boolean putBitmap(String url, Bitmap bitmap) {
        boolean stored = false;
        if (bitmap != null) {
            synchronized (memoryCache) {
                // Replacing an existing key also hands the old bitmap to softCache through
                // entryRemoved.
                memoryCache.put(url, bitmap);
                stored = true;
            }
        }
        return stored;
    }

    public static void removeBitmap(String id) {
        synchronized (memoryCache) {
            Bitmap bitmap = memoryCache.get(id);
            if (bitmap != null) {
                // remove moves the bitmap into softCache through entryRemoved, which is why it is
                // removed from softCache straight after.
                memoryCache.remove(id);
                synchronized (softCache) {
                    softCache.remove(id);
                }
            } else {
                synchronized (softCache) {
                    SoftReference<Bitmap> reference = softCache.get(id);
                    if (reference != null) {
                        Bitmap bitmap2 = reference.get();
                        if (bitmap2 != null) {
                            softCache.remove(id);
                        }
                    }
                }
            }
        }
    }
}
