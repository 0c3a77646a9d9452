/*
 * LinkedHashMap in access order that holds at most 40 soft bitmap references, dropping the least
 * recently used entry once a put takes it past 40.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class SoftReferenceMap extends LinkedHashMap<String, SoftReference<Bitmap>> {
    SoftReferenceMap() {
        super(40, 0.75f, true);
    }

    @Override // java.util.LinkedHashMap
    protected final boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> entry) {
        return size() > 40;
    }
}
