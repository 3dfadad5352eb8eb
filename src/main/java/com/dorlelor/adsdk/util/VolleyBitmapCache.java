/*
 * A process-wide LRU cache of bitmaps keyed by url, made lazily by the synchronized getCache and
 * used by Volley's ImageLoader through getBitmap and putBitmap.
 */
package com.dorlelor.adsdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The in-memory image cache that every ImageLoader of the SDK shares.
 */
public class VolleyBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static VolleyBitmapCache cache;

    private VolleyBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    public static synchronized VolleyBitmapCache getCache() {
        if (cache == null) {
            // The size is counted in bytes, since sizeOf returns each bitmap's byte count, and
            // capped at an eighth of the heap limit: a 256 MB heap gives 32 MB.
            cache = new VolleyBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return cache;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
