/*
 * Keeps album art drawables in memory under string keys, in an LruCache whose budget is the
 * memCacheSize kilobytes of the given AlbumartCacheParams. Each entry is charged its bitmap's
 * allocation in whole KB, at least 1, and the least recently used entries are evicted once the
 * total passes the budget. The disk methods store nothing: a disk lookup returns null, and init
 * and flush only log. clearCache and close both empty the memory store, which stays usable
 * afterwards.
 */
package com.lge.music.data.albumart.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.lge.music.util.ELog;

/**
 * Memory cache of album art drawables keyed by album id, sized in kilobytes. The parameters
 * name no directory, so there is no disk store behind it: a disk lookup always misses.
 */
public class AlbumartLruCache {
    private static final int DEFAULT_MEM_CACHE_SIZE = 5 * 1024; // KB

    private final AlbumartCacheParams mCacheParams;
    private LruCache<String, BitmapDrawable> mMemoryCache;

    private AlbumartLruCache(AlbumartCacheParams cacheParams) {
        mCacheParams = cacheParams;
        ELog.i("memCacheSize = " + cacheParams.memCacheSize + "KB");
        // The budget and sizeOf share one unit, kilobytes, so memCacheSize caps the total KB held.
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                int size = (bitmap == null) ? 0 : bitmap.getAllocationByteCount() / 1024;
                // Rounds down, then lifts 0 to 1: a 500-byte bitmap or a null one counts as 1 KB,
                // and a 3000-byte one as 2 KB.
                return size == 0 ? 1 : size;
            }
        };
    }

    public static AlbumartLruCache getInstance(AlbumartCacheParams cacheParams) {
        // Each call builds a separate cache, so callers share entries only by sharing one
        // instance.
        return new AlbumartLruCache(cacheParams);
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        mMemoryCache.put(data, value);
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        if (data == null) {
            return null;
        }
        return mMemoryCache.get(data);
    }

    public Bitmap getBitmapFromDiskCache(String data) {
        return null;
    }

    public boolean isDiskCacheEnabled() {
        return mCacheParams.diskCacheEnabled;
    }

    public void initDiskCache() {
        ELog.d("no disk store for this cache");
    }

    public void clearCache() {
        ELog.i();
        mMemoryCache.evictAll();
    }

    public void flush() {
        ELog.d("nothing to flush");
    }

    public void close() {
        mMemoryCache.evictAll();
    }

    public static class AlbumartCacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public boolean diskCacheEnabled = false;

        public void setDiskCacheEnabled(boolean enabled) {
            diskCacheEnabled = enabled;
        }

        /**
         * Sizes the cache as a share of the VM's maximum heap.
         */
        public void setMemCacheSizePercent(float percent) {
            // Percent is a fraction of the heap: 0.25 with a 262144 KB heap gives 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }

        public void setMemCacheSize(int sizeInKB) {
            // Keeps the budget at least 1, because LruCache rejects a maximum size of zero or
            // less.
            memCacheSize = Math.max(1, sizeInKB);
        }
    }
}
